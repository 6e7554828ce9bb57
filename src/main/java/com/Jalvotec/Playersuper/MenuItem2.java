package com.Jalvotec.Playersuper;

/**
 * A row of MenuAdapter: string and drawable resources, a type (1 is a row that cannot be
 * selected) and a counter shown as a badge when positive.
 */
public class MenuItem2 {
	public int title;
	public int icon;
	public int type;
	public int counter;

	public MenuItem2(int title, int icon, int type) {
		this.title = title;
		this.icon = icon;
		this.type = type;
	}
}
