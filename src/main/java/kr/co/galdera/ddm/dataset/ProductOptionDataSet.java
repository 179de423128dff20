/*
 * A mutable holder that pairs an option label, fixed at construction, with a checked flag that
 * setChecked can change later.
 */
package kr.co.galdera.ddm.dataset;

/**
 * One product option label (a colour, size or material) with the state of its check box.
 */
public class ProductOptionDataSet {

	private String mContent;
	private boolean mChecked;

	public ProductOptionDataSet(String content, boolean checked) {
		mContent = content;
		mChecked = checked;
	}

	public String getContent() {
		return mContent;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
