package com.syvito;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syvito.android.R;
import com.syvito.clients.ActivityHIMain;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import updateserver.UpdateServer;

/**
 * Starts the app as its users do: the launcher under Robolectric (the host here), with the update
 * server stand-in serving stubs/update-server/data as the JVM's HTTP proxy. Prints what the first
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = UpdateServer.start(0, Paths.get("stubs/update-server/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			ActivityHIMain main = Robolectric.buildActivity(ActivityHIMain.class).setup().get();
			TestSupport.awaitData();

			StringBuilder screen = new StringBuilder("\n== " + main.uiNavTitle.getText() + " ==\n");
			ListAdapter adapter = main.uiListView.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, main.uiListView);
				if (row.findViewById(R.id.sectionHeaderWrapper).getVisibility() == View.VISIBLE) {
					screen.append("[").append(((TextView) row.findViewById(R.id.sectionHeader)).getText()).append("]\n");
				}
				boolean icon = ((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable() != null;
				screen.append(icon ? "  (icon) " : "  ").append(((TextView) row.findViewById(R.id.title)).getText()).append('\n');
			}
			screen.append("Data: ").append(com.syvito.common.LocationManager.instance().getLocations().size())
					.append(" locations from the update server\n");
			System.out.println(screen);
		} finally {
			server.stop(0);
		}
	}
}
