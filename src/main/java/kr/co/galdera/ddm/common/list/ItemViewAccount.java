/*
 * Row holder for a bank account entry: the constructor looks up the bank, account, name and delete
 * views once, and update fills the text from an AccountDataSet.
 */
package kr.co.galdera.ddm.common.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import kr.co.galdera.ddm.R;
import kr.co.galdera.ddm.dataset.AccountDataSet;

public class ItemViewAccount {

	private TextView mBank;
	private TextView mAccount;
	private TextView mName;
	private Button mDeleteBtn;

	/**
	 * A null view leaves every field null, so a later update would throw.
	 */
	public ItemViewAccount(View view) {
		if (view != null) {
			mBank = (TextView) view.findViewById(R.id.bank_name);
			mAccount = (TextView) view.findViewById(R.id.account);
			mName = (TextView) view.findViewById(R.id.name);
			mDeleteBtn = (Button) view.findViewById(R.id.delete_btn);
		}
	}

	public void update(AccountDataSet dataSet) {
		mBank.setText(dataSet.getBankName());
		// The name is wrapped in parentheses, e.g. A shows as (A). A null name shows as (null)
		// through string concatenation.
		mName.setText("(" + dataSet.getName() + ")");
		mAccount.setText(dataSet.getAccount());

	}

	/**
	 * Unlike update, sets the name text without parentheses.
	 */
	public void setName(String name) {
		mName.setText(name);
	}

	public void setAccount(String account) {
		mAccount.setText(account);
	}

	// --- getter ---
	public Button getDeleteBtn() {
		return mDeleteBtn;
	}
}
