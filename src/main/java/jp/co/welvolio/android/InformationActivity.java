/*
 * Shows the information tab as a list of menu entries and runs each entry's command when it is
 * tapped. The entries come from the module factory's getMenuList, which is passed this fragment.
 * The list is built in init and rebuilt on every onResume. The public get methods each return a
 * CommandIf. The usage and dictionary commands show an AlertDialog list and forward the chosen
 * item to UsagePrecedentHeaderActivity in the information frame. The popularity command forwards
 * to PopularityActivity, and GoWeb opens a URI in another app.
 */
package jp.co.welvolio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.information.InformationXMLParser;
import jp.co.welvolio.android.information.PopularityActivity;
import jp.co.welvolio.android.information.UsagePrecedentHeaderActivity;
import jp.co.welvolio.android.module.CommandIf;
import jp.co.welvolio.android.util.Util;

@GaScreen(name="情報トップ")
public class InformationActivity extends BaseTabFragment {

    /**
     * Usage dictionary ids, read by dialog position, so they must line up index by index with the
     * titles built in getAppUsage.
     */
    String[] mUsageDicIdArray = null;
    ArrayAdapter<String> usageDicListAdapter = null;
    List<DictionaryContext.WelvolioDictionary> mAllDictionaryList = null;
    ArrayAdapter<DictionaryContext.WelvolioDictionary> allDicListAdapter = null;
    Map<String, Integer> titleIndex = new HashMap<>();
    String[] titleNameArray;

    /**
     * Kept in the same order as the titles added to the list adapter, so a list position is also
     * an index into this list.
     */
    List<MenuElement> menulist = null;

    @Override
    public int getFrameId() {
        return R.id.information;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.information, container, false);

        // Titles are added in list order, which keeps adapter position i pointing at menulist
        // element i.
        menulist = XyApplication.getModuleFactory().getMenuList(this);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_list_item);
        for (MenuElement element : menulist) {
            adapter.add(element.title);
        }

        ListView listView = (ListView) view.findViewById(R.id.information_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the field when the tap happens, so after onResume has replaced the list,
                // taps use the new commands, which match the new adapter.
                menulist.get(position).command.execute();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list and its adapter are rebuilt together on each resume, so the shown titles and
        // the commands run on tap come from the same list.
        menulist = XyApplication.getModuleFactory().getMenuList(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.simple_list_item);
        for (MenuElement element : menulist) {
            adapter.add(element.title);
        }
        ((ListView)getView().findViewById(R.id.information_list)).setAdapter(adapter);
    }

    /**
     * Pairs the title shown in the list with the command run when that row is tapped.
     */
    public static class MenuElement {
        String title;
        CommandIf command;

        public MenuElement(String title, CommandIf command) {
            this.title = title;
            this.command = command;
        }
    }

    /**
     * Builds each title by appending R.string.of to a prefix, so three prefixes give three rows.
     * Ids come from a separate array resource, and both arrays must have the same length and
     * order. The adapter and ids are loaded when this method is called, not when the command runs.
     */
    public CommandIf getAppUsage() {

        String[] usageDicTitlePrefixList = getResources().getStringArray(
                R.array.usage_dictionary_title_prefix_list);
        String[] usage = new String[usageDicTitlePrefixList.length];

        for (int j = 0; j < usageDicTitlePrefixList.length; j++) {
            usage[j] = usageDicTitlePrefixList[j] + getString(R.string.of);
        }

        usageDicListAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_list_item_1, usage);

        mUsageDicIdArray = getResources().getStringArray(
                R.array.usage_dictionary_id_list);

        return new CommandIf() {
            @Override
            public void execute() {
                new AlertDialog.Builder(getMainActivity())
                        .setTitle(R.string.usage_title)
                        .setAdapter(usageDicListAdapter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int pos) {
                                        // Taps are ignored while clickable is false, and the
                                        // dialog still closes.
                                        if (!clickable) return;
                                        Bundle args = new Bundle();
                                        // The dialog position is passed on as the usage index,
                                        // along with the id at that same position.
                                        args.putInt("usage_id", pos);
                                        args.putString("dicId", mUsageDicIdArray[pos]);
                                        args.putInt("sentence_type", InformationXMLParser.SENTENTCE_TYPE_USAGE);
                                        Fragment f = Util.getInstantiateFragment(getActivity(), UsagePrecedentHeaderActivity.class.getName(), args);
                                        forwardContent(f, R.id.information);
                                    }
                                }).show();
            }
        };
    }

    public CommandIf getDictUsage() {
        // The dictionary list is captured when this method is called. ArrayAdapter shows each
        // dictionary by its toString, and a tapped position indexes this same list.
        mAllDictionaryList = DictionaryContext.getInstance().getOnlyDictionaries();

        allDicListAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_list_item_1, mAllDictionaryList);

        return new CommandIf() {
            @Override
            public void execute() {
                new AlertDialog.Builder(getMainActivity())
                        .setTitle(R.string.how_to_use_dialog_title)
                        .setAdapter(allDicListAdapter,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int pos) {
                                        if (!clickable) return;
                                        DictionaryContext.WelvolioDictionary selectDic = mAllDictionaryList.get(pos);
                                        Bundle args = new Bundle();
                                        args.putString("dicId", selectDic.getId());
                                        // Uses the same target fragment as the usage dialog, but a
                                        // different sentence type and no usage_id.
                                        args.putInt("sentence_type", InformationXMLParser.SENTENTCE_TYPE_PRECEDENT);

                                        Fragment f = Util.getInstantiateFragment(getActivity(), UsagePrecedentHeaderActivity.class.getName(), args);
                                        forwardContent(f, R.id.information);
                                    }
                                }).show();
            }
        };
    }

    public CommandIf getPopularity() {
        return new CommandIf() {
            @Override
            public void execute() {
                // Created without arguments, unlike the usage and dictionary targets.
                Fragment f = Util.getInstantiateFragment(getActivity(), PopularityActivity.class.getName());
                Log.d("infomationMenu", "4:PopularityActivity");
                forwardContent(f, R.id.information);
            }
        };
    }

    /**
     * The Activity is captured now, so the command launches from the activity that was current
     * when it was built.
     */
    public CommandIf getGoWebNewInstance(String server, String path) {
        return new GoWeb(getActivity(), server, path);
    }

    /**
     * Joins server and path with no separator added between them, so one of them must supply it.
     */
    private static class GoWeb implements CommandIf {
        private String server;
        private String path;
        private Activity activity;

        public GoWeb(Activity activity, String server, String path) {
            this.activity = activity;
            this.server = server;
            this.path = path;
        }
        @Override
        public void execute() {

            Uri uri = Uri.parse(server + path);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setFlags replaces any existing flags with just FLAG_ACTIVITY_SINGLE_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        }
    }
}
