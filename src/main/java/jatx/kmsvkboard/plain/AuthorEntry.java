/*
 * Plain record for one author's names, avatar URLs and id.
 */
package jatx.kmsvkboard.plain;

public class AuthorEntry {
	public String photo50;
	public String photo100;
	public String screenName;
	public String name;
	public int author_id;
}
