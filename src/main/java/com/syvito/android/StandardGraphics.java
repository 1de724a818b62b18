package com.syvito.android;

/**
 * What a list row shows: which of icon, summary, distance and arrow are hidden, and whether the
 * row's texts are styled (title in bold).
 */
public class StandardGraphics {

	private String name;
	private boolean iconHidden = false;
	private boolean summaryHidden = false;
	private boolean distanceHidden = false;
	private boolean arrowHidden = false;
	private boolean styled = true;

	public StandardGraphics() {
		this(null);
	}

	/**
	 * _name names the screen these graphics are for.
	 */
	public StandardGraphics(String _name) {
		name = _name;
	}

	public boolean isIconHidden() {
		return iconHidden;
	}

	public void setIconHidden(boolean _iconHidden) {
		iconHidden = _iconHidden;
	}

	public boolean isSummaryHidden() {
		return summaryHidden;
	}

	public void setSummaryHidden(boolean _summaryHidden) {
		summaryHidden = _summaryHidden;
	}

	public boolean isDistanceHidden() {
		return distanceHidden;
	}

	public void setDistanceHidden(boolean _distanceHidden) {
		distanceHidden = _distanceHidden;
	}

	public boolean isArrowHidden() {
		return arrowHidden;
	}

	public void setArrowHidden(boolean _arrowHidden) {
		arrowHidden = _arrowHidden;
	}

	public boolean isStyled() {
		return styled;
	}

	public void setStyled(boolean _styled) {
		styled = _styled;
	}
}
