/*
 * Plain data row; its strings start null, not "" like ChatItem's.
 */
package app.model;

public class PointItem {

	public String time;
	public String text;
	public String memo;
	public int point;

}
