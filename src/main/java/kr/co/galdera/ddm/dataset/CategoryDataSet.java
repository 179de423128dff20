/*
 * Pairs a main category with a subcategory list that starts empty. The no-argument form builds a
 * synthetic all-items entry with idx 0 and root_idx 0.
 */
package kr.co.galdera.ddm.dataset;

import java.util.ArrayList;

public class CategoryDataSet {
	public ArrayList<ShopCategoryDataSet>	mSubCategoryList;
	public ShopCategoryDataSet				mMainCategory;

	public CategoryDataSet() {
		mMainCategory = new ShopCategoryDataSet();

		mMainCategory.addValue(ShopCategoryDataSet.Element.idx, 0);
		mMainCategory.addValue(ShopCategoryDataSet.Element.name, "전체보기");
		mMainCategory.addValue(ShopCategoryDataSet.Element.root_idx, 0);

		mSubCategoryList = new ArrayList<ShopCategoryDataSet>();
	}

	public CategoryDataSet(ShopCategoryDataSet data) {
		// The given dataset is stored by reference, and null is accepted.
		mMainCategory = data;

		mSubCategoryList = new ArrayList<ShopCategoryDataSet>();
	}
}
