/*
 * Shows the search history tab: a list of entries with checkboxes, a count label, a delete button
 * shown only when entries are checked, and a check-all dialog. Every resume reloads the history
 * from the API. Each response goes through setListAdapter, which carries the checked state over
 * from old entries to new ones with the same delete condition before replacing the adapter's
 * contents. Deleting sends the checked entries' delete conditions to the delete endpoint, and a
 * successful reply reloads the list.
 */
package jp.co.welvolio.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.api.APIRequest;
import jp.co.welvolio.android.api.APIResponse;
import jp.co.welvolio.android.api.AsyncRequestTask;
import jp.co.welvolio.android.api.ResponseItem;
import jp.co.welvolio.android.api.SearchHistoryAdapter;
import jp.co.welvolio.android.api.SearchHistoryResultItem;
import jp.co.welvolio.android.history.SearchHistoryInformationActivity;
import jp.co.welvolio.android.types.APIParamType;
import jp.co.welvolio.android.util.ReproWrapper;
import jp.co.welvolio.android.util.Util;

@GaScreen(name = "検索履歴トップ")
public class SearchHistoryActivity extends BaseTabFragment {

	/**
	 * Shows the number of entries. loadSearchHistory sets it to a loading placeholder until the
	 * next list response arrives.
	 */
	TextView searchHistoryNumTextView;

	/**
	 * Created only once in init, so entries from the previous view stay until the next response
	 * replaces them.
	 */
	private SearchHistoryAdapter mSearchHistoryAdapter;

	/**
	 * Set by loadSearchHistory and cleared by the first setListAdapter call after it, so only that
	 * first response writes the count label.
	 */
	private boolean countRefleshFlag = false;

	private ReproWrapper reproWrapper;

	@Override
	public int getFrameId() {
		return R.id.history;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.reproWrapper = new ReproWrapper(XyApplication.getModuleFactory().needRepro());
	}

	@Override
	protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history, container, false);

		searchHistoryNumTextView = (TextView) view.findViewById(R.id.search_history_num_title);

		Button button = (Button) view.findViewById(R.id.search_history_delete_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!clickable) {
					return;
				}
				if (deleteSearchHistory())
					loadSearchHistory();
			}
		});
		// The button starts hidden. adjustDeleteBution shows it once entries are checked.
		button.setVisibility(View.INVISIBLE);

		Button checkAllButton = (Button) view.findViewById(R.id.search_history_check_all_button);
		checkAllButton.setOnClickListener(new View.OnClickListener() {
			Resources resource = getResources();

			@Override
			public void onClick(View v) {
				if (!clickable) {
					return;
				}
				// Dialog item 0 checks every entry and item 1 unchecks them all. Either choice
				// also shows or hides the delete button to match.
				final CharSequence[] xyDialogListItems = {resource.getString(R.string.check_all), resource.getString(R.string.uncheck_all)};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getMainActivity());
				builder.setTitle(R.string.search_history_check_all_title);
				builder.setItems(xyDialogListItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!clickable) {
							return;
						}
						switch (which) {
						case 0:
							checkAll(true);
							adjustDeleteBution(true);
							break;
						case 1:
							checkAll(false);
							adjustDeleteBution(false);
							break;
						default:
							break;
						}
					}
				});
				builder.show();
			}
		});
		TextView titleButton = (TextView) view.findViewById(R.id.search_history_information_title);
		titleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!clickable) {
					return;
				}
				Fragment frg = Util.getInstantiateFragment(getActivity(), SearchHistoryInformationActivity.class.getName());
				forwardContent(frg);
			}
		});

		if (mSearchHistoryAdapter == null) {
			mSearchHistoryAdapter = new SearchHistoryAdapter(this, R.layout.history_list_row);
		}
		ListView list = (ListView) view.findViewById(R.id.search_history_list);
		list.setAdapter(mSearchHistoryAdapter);

		return view;
	}

	/**
	 * Sets the selection on every item in the list. getChildAt only returns rows that currently
	 * exist as views, so only those checkboxes are updated directly. The checked count becomes the
	 * list size when checking and zero when unchecking.
	 */
	private void checkAll(boolean isChecked) {
		ListView list = (ListView) getView().findViewById(R.id.search_history_list);
		View view = null;
		int count = 0;
		for (int i=0; i < list.getCount(); i++) {
			SearchHistoryResultItem item = (SearchHistoryResultItem) list.getItemAtPosition(i);
			item.setSelected(isChecked);
			view = list.getChildAt(i);
			if (null != view) {
				view = view.findViewById(R.id.search_history_row_checkbox);
				if (view != null) {
					CheckBox chk = (CheckBox) view;
					chk.setChecked(isChecked);
				}
			}
		}
		if (isChecked) {
			count = list.getCount();
		}
		mSearchHistoryAdapter.setCheckedCount(count);
	}

	@Override
	public void handleAPIResponse(APIResponse response) {
		setListAdapter(response);
	}

	/**
	 * For each old adapter item, every response item with an equal delete condition inherits its
	 * selection. Each such match that is selected adds one to checkedCount, so one selected old
	 * item matching two new items counts as 2.
	 */
	private void setListAdapter(APIResponse response) {
		List<ResponseItem> respItem = response.getResponseItemList();

		int checkedCount = 0;
		for (int i=0; i < mSearchHistoryAdapter.getCount(); i++) {
			SearchHistoryResultItem preItem = mSearchHistoryAdapter.getItem(i);
			for (int j=0; j < respItem.size(); j++) {
				SearchHistoryResultItem historyItem = (SearchHistoryResultItem) respItem.get(j);
				if (preItem.getDelCond().equals(historyItem.getDelCond())) {
					historyItem.setSelected(preItem.isSelected());
					checkedCount += preItem.isSelected() ? 1 : 0;
				}
			}
		}
		mSearchHistoryAdapter.setCheckedCount(checkedCount);

		if (checkedCount > 0) {
			adjustDeleteBution(true);
		} else {
			adjustDeleteBution(false);
		}

		// Clearing has to come after the copy loop, because that loop reads the old items.
		mSearchHistoryAdapter.clear();

		if (countRefleshFlag) {
		    searchHistoryNumTextView.setText(Integer.toString(respItem.size()));
		    countRefleshFlag=false;
		}

		for (ResponseItem responseItem : respItem) {
			SearchHistoryResultItem item = (SearchHistoryResultItem) responseItem;
			mSearchHistoryAdapter.add(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		loadSearchHistory();
		// The Repro event repro_track_26 is tracked on every resume, alongside the reload.
		this.reproWrapper.track(getString(R.string.repro_track_26));
		Log.d("Repro_tracking", getString(R.string.repro_track_26));
	}

    private void loadSearchHistory() {
		searchHistoryNumTextView.setText(getString(R.string.initial_count));	//読み込み中は回数非表示
		countRefleshFlag=true;

		APIRequest apiRequest = new APIRequest();
		String url = getString(R.string.smtapp_top_url) + getString(R.string.smtapp_history_top);
		apiRequest.setUrl(url);

		Hashtable<String, String> params = new Hashtable<String, String>();
		apiRequest.setParams(params);

		AsyncRequestTask requestTask = new AsyncRequestTask(this);
		requestTask.execute(apiRequest);
	}

	/**
	 * Collects the delete conditions of the checked items as numbered parameters starting at 1.
	 * With two checked items, the keys are the delCond name followed by "1" and "2".
	 */
	private boolean deleteSearchHistory() {
		Map<String, String> params = new Hashtable<String, String>();

		int index = 0;
		for (int i=0; i < mSearchHistoryAdapter.getCount(); i++) {
			SearchHistoryResultItem item = mSearchHistoryAdapter.getItem(i);
			if (item.isSelected()) {
				params.put(APIParamType.delCond.getName() + Integer.toString(++index), item.getDelCond());
			}
		}
		// With nothing checked, an error dialog is shown and no request is sent.
		if (params.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getMainActivity());
		    builder.setMessage(getString(R.string.error_select_delete_history));
		    builder.setPositiveButton(getString(R.string.close), null);
		    AlertDialog dialog = builder.create();
		    dialog.show();
			return false;
		}

        APIRequest apiRequest = new APIRequest();
        String url = getString(R.string.smtapp_top_url) + getString(R.string.smtapp_history_del);
        apiRequest.setUrl(url);

        apiRequest.setParams(params);
        // If Util's error processing accepts the reply, it is applied to the list and the history
        // is reloaded. Otherwise the main activity's dialog is dismissed.
        AsyncRequestTask requestTask = new AsyncRequestTask(new APIHandler(){
        	@Override
        	public void handleAPIResponse(APIResponse response) {
        		if (new Util().responseErrorProcess(getMainActivity(), response)) {
        			setListAdapter(response);
        			loadSearchHistory();
        		} else {
                    getMainActivity().getDialog().dismiss();
        		}
        	}
        } ,getMainActivity(), false);

        params.put(APIParamType.smtapp.getName(), XyAccountManager.getCarrier());
        params.put(APIParamType.openId.getName(), XyAccountManager.getMemberUid());
        requestTask.execute(apiRequest);

		// Always false, so the caller never reloads. The refresh comes from the response handler
		// above.
		return false;
	}

	/**
	 * Hiding uses INVISIBLE, so the button keeps its space in the layout.
	 */
	public void adjustDeleteBution(boolean isShow) {
		View view = getView();
		Button delete = null;
	    delete = ((Button) view.findViewById(R.id.search_history_delete_button));
	    if (isShow) {
	        delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.INVISIBLE);
        }
	}
}
