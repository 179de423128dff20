/*
 * Read-only view of a comment: text, names, date, ids and two flags.
 */
package kr.co.galdera.ddm.dataset;

public interface CommentInterface {
	String getComment();

	String getName();

	String getToName();

	String getDate();

	int getIdx();

	int getMemberIdx();

	boolean isOrderComment();

	boolean isAuto();
}
