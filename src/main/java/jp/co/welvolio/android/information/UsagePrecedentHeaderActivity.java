/*
 * Lists the section headers of a usage or legend document for the current dictionary and opens the
 * chosen section. The arguments give the sentence type and, for usage, an index into a title array
 * loaded in onCreate. On each resume the list is rebuilt: header names come from
 * InformationXMLParser and are numbered for display. The unnumbered names are kept so a tap can
 * send the exact header, with sentence type and dictionary ID, to UsagePrecedentTextActivity.
 */
package jp.co.welvolio.android.information;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.welvolio.android.BaseTabChildFragment;
import jp.co.welvolio.android.R;
import jp.co.welvolio.android.annotation.GaScreen;
import jp.co.welvolio.android.types.DictionaryType;
import jp.co.welvolio.android.util.Util;

@GaScreen(name="使い方・凡例(見出し)")
public class UsagePrecedentHeaderActivity extends BaseTabChildFragment {

    private String[] subTitleArray;
    /**
     * Raw header names, kept without numbers because the tap handler passes them on as
     * header_title.
     */
    private String[] headers;
    private String[] numberedHeaders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resource = getResources();
        subTitleArray = resource.getStringArray(R.array.usage_dictionary_title_prefix_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.usage_precedent_select, parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, using the dictionary ID read at that moment.
        initView();
    }

    private void initView() {
        TextView usageTitleView = (TextView) getView().findViewById(R.id.usage_title);
        TextView titleView = (TextView) getView().findViewById(R.id.title);
        // -1 when absent, which matches neither branch, so both titles keep their layout text.
        final int sentenceType = getArguments().getInt("sentence_type", -1);

        if (sentenceType == InformationXMLParser.SENTENTCE_TYPE_USAGE) {
            usageTitleView.setText(getString(R.string.usage_title));
            // usage_id must be a valid index into the prefix array loaded in onCreate.
            titleView.setText(subTitleArray[getArguments().getInt("usage_id", -1)]);
        } else if (sentenceType == InformationXMLParser.SENTENTCE_TYPE_PRECEDENT) {
            usageTitleView.setText(getString(R.string.precedent_title));
            titleView.setText(DictionaryType.getByDicId(getDicId()).getName());
        }

        //見出しを取得
        InformationXMLParser parser = new InformationXMLParser(getContext().getApplicationContext());
        // getDicId must return an integer string. split drops trailing empty strings, so "A,B,"
        // gives two headers, and an empty result gives one empty header.
        headers = parser.parseXml(sentenceType, Integer.parseInt(getDicId()), null, InformationXMLParser.BODY_TYPE_HEADER)
                .split(",");

        numberedHeaders = new String[headers.length];
        for (int i = 0; i < headers.length; i++) {
            // Example: headers A and B show as "1. A" and "2. B".
            numberedHeaders[i] = Integer.toString(i + 1) + ". " + headers[i];
        }

        ListView listView = (ListView) getView().findViewById(R.id.help_type_list);

        //リストビューアダプターにテキストを格納、リストビューに表示
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.simple_list_item, numberedHeaders);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // position indexes both arrays alike, since numberedHeaders was built one-to-one
                // from headers.
                bundle.putString("header_title",headers[position]);
                bundle.putInt("sentence_type",sentenceType);
                bundle.putString("dicId",getDicId());
                Fragment f = Util.getInstantiateFragment(getActivity(), UsagePrecedentTextActivity.class.getName(),bundle);
                forwardContent(f);
            }

        });

    }
}
