/*
 * Builds a drop-down menu popup whose rows come from an array of MainMenu values, in array order,
 * with one inflated row per entry. Each row's view id is set to its enum ordinal. A click turns
 * that id back into a MainMenu through RETURN_VALUE, tells the registered listener, then dismisses
 * the popup. setMainMenuVisibility finds a row by the same ordinal id and shows or hides it, then
 * recomputes the divider lines on the last two rows. The rows live in the container returned by
 * the inherited getMenuBody.
 */
package kr.co.galdera.ddm.main;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.galdera.ddm.R;

public class CommonMenuPopup extends CommonDropDownPopup {

    /**
     * Array order is the top-to-bottom row order, because setButtons adds one row per index in
     * sequence.
     */
    public static final MainMenu[] RETAIL_VALUE = {MainMenu.DDM24, MainMenu.BIZLIST, MainMenu.SEARCH, MainMenu.MYPAGE,
            MainMenu.BASKET, MainMenu.JOBOFFER, MainMenu.SETTING};
    public static final MainMenu[] WHOLESALE_VALUE = {MainMenu.MYMALL, MainMenu.MALLNOTICE, MainMenu.BIZREQUEST,
            MainMenu.ITEM_QNA, MainMenu.ORDER_QNA, MainMenu.JOBOFFER, MainMenu.SETTING};

    public interface MenuPopupClickListener {
        void onClick(MainMenu selected);
    }

    private MenuPopupClickListener mListener;
    /**
     * Indexed by ordinal, so RETURN_VALUE[id] converts a row's view id, which createMenuButton set
     * to name.ordinal(), back into its MainMenu.
     */
    static final MainMenu[] RETURN_VALUE = MainMenu.values();

    /**
     * A null menu leaves the popup with no rows until init or reset supplies an array.
     */
    public CommonMenuPopup(Context context, MainMenu[] menu, View view) {
        super(context, view);

        if (menu != null) {
            init(menu);
        }
    }

    public void init(MainMenu[] menu) {
        setButtons(menu);
    }

    /**
     * Same as init; setButtons removes existing rows first, so calling this swaps the whole menu
     * rather than appending.
     */
    public void reset(MainMenu[] menu) {
        setButtons(menu);
    }

    public void setMenuPopupClickListener(MenuPopupClickListener listener) {
        mListener = listener;
    }

    /**
     * visibleNumber is passed straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or
     * GONE. Only the first row whose id equals the ordinal changes. Dividers are rechecked even
     * when no row matched.
     */
    public void setMainMenuVisibility(MainMenu selectedData, int visibleNumber) {
        if (selectedData != null) {
            LinearLayout parent = getMenuBody();
            if (parent != null) {
                int id = selectedData.ordinal();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i).getId() == id) {
                        parent.getChildAt(i).setVisibility(visibleNumber);
                        break;
                    }
                }
            }

            checkLastMenuItem();
        }
    }

    /**
     * Looks only at the last two rows. A visible row shows its divider. If the last row is GONE,
     * the row above it hides its divider, so no line trails under what is now the bottom row. A
     * last row that is INVISIBLE keeps its divider.
     */
    private void checkLastMenuItem() {
        LinearLayout parent = getMenuBody();
        if (parent != null) {
            // With a single row the loop starts at -1. getChildAt returns null for that index, and
            // the null check below skips it.
            for (int i = parent.getChildCount() - 2; i < parent.getChildCount(); i++) {
                LinearLayout child = (LinearLayout) parent.getChildAt(i);
                if (child != null) {
                    if (child.getVisibility() == View.VISIBLE) {
                        View menuBody = child.findViewById(R.id.menu_popup_menu_body_line);
                        menuBody.setVisibility(View.VISIBLE);
                    } else if (i == parent.getChildCount() - 1) {
                        // 마지막 메뉴가 우선 순위
                        if (child.getVisibility() == View.GONE) {
                            if (i > 0) {
                                View menuBody = parent.getChildAt(i - 1).findViewById(R.id.menu_popup_menu_body_line);
                                menuBody.setVisibility(View.GONE);
                            }
                        } else {
                            View menuBody = child.findViewById(R.id.menu_popup_menu_body_line);
                            menuBody.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        }
    }

    /**
     * A null array keeps the current rows. Otherwise all rows are rebuilt from the array.
     */
    private void setButtons(MainMenu[] menu) {
        if (menu != null) {
            if (getMenuBody().getChildCount() > 0) {
                getMenuBody().removeAllViews();
            }
            for (int i = 0; i < menu.length; i++) {
                // Passing the index and the last index lets createMenuButton drop the divider on
                // the final row only.
                LinearLayout menuBody = createMenuButton(menu[i], i, menu.length - 1);
                menuBody.setOnClickListener(onClickListener);
                getMenuBody().addView(menuBody);
            }
        }
    }

    /**
     * Inflates one row, hides its divider when it is the last row, and tags it with name.ordinal()
     * as its view id. checkOnClick and setMainMenuVisibility both depend on that id.
     */
    private LinearLayout createMenuButton(final MainMenu name, final int number, final int lastNumber) {
        LinearLayout layout = (LinearLayout) mInflator.inflate(R.layout.common_popup_menupopup_item, null);
        layout.setBackgroundResource(R.drawable.dialog_menu_background);
        if (number == lastNumber) {
            layout.findViewById(R.id.menu_popup_menu_body_line).setVisibility(View.GONE);
        }
        layout.setId(name.ordinal());

        TextView button = (TextView) layout.findViewById(R.id.menu_popup_menu_body_item);
        button.setText(getMenuTitle(name));
        return layout;
    }

    /**
     * Each of the 13 MainMenu constants has a case, so every value shown here maps to a string
     * resource.
     */
    private String getMenuTitle(final MainMenu name) {
        String title = null;
        switch (name) {
            case DDM24:
                title = getString(R.string.shop_main_menu_ddm);
                break;
            case BIZLIST:
                title = getString(R.string.shop_main_menu_bizlist);
                break;
            case SEARCH:
                title = getString(R.string.shop_main_menu_search);
                break;
            case MYPAGE:
                title = getString(R.string.shop_main_menu_mypage);
                break;
            case BASKET:
                title = getString(R.string.shop_main_menu_basket);
                break;
            case JOBOFFER:
                title = getString(R.string.shop_seller_menu_job);
                break;
            case SETTING:
                title = getString(R.string.shop_main_menu_setting);
                break;
            case MYMALL:
                title = getString(R.string.shop_seller_menu_mall);
                break;
            case MALLNOTICE:
                title = getString(R.string.shop_seller_menu_notice);
                break;
            case BIZREQUEST:
                title = getString(R.string.shop_seller_menu_bizrequest);
                break;
            case ORDERLIST:
                title = getString(R.string.shop_seller_menu_order_list);
                break;
            case ITEM_QNA:
                title = getString(R.string.shop_seller_menu_item_qa);
                break;
            case ORDER_QNA:
                title = getString(R.string.shop_seller_menu_order_qa);
                break;
        }
        return title;
    }

    private String getString(int id) {
        return getContext().getResources().getString(id);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            checkOnClick(id, view);
        }
    };

    /**
     * Example: a SETTING row has id 5, and RETURN_VALUE[5] is SETTING. The listener runs before
     * dismiss, and the popup closes even when no listener is set.
     */
    private void checkOnClick(int viewid, View view) {
        MainMenu msg = CommonMenuPopup.RETURN_VALUE[viewid];

        if (mListener != null) {
            mListener.onClick(msg);
        }

        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Row ids are these ordinals, so reordering the constants changes the ids. Lookups stay
     * consistent because both sides use ordinal().
     */
    public enum MainMenu {
        DDM24,
        BIZLIST,
        SEARCH,
        MYPAGE,
        BASKET,
        SETTING,
        MYMALL,
        MALLNOTICE,
        BIZREQUEST,
        ORDERLIST,
        JOBOFFER,
        ITEM_QNA,
        ORDER_QNA
    }

}
