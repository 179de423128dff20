/*
 * Callbacks from a comment row: reply to a member, or delete a comment.
 */
package kr.co.galdera.ddm.main;

public interface CommonCommentInterface {
	public void reply(String name, int idx);
	public void delete(int idx);
}
