/*
 * Lists a product's downloadable attachments under a heading and hands a tapped attachment's link
 * to the system DownloadManager. The adapter reports the tapped row through
 * IntValueListener.onIndex, which this fragment implements, and that index points into the same
 * list the adapter was given. The list view's height is set to the sum of its rows, so every row
 * is laid out at once. A download-complete receiver registered in onCreateView is unregistered in
 * onDestroyView, and the adapter's own receiver is released there too.
 */
package com.jaldeza.prestashopgenericapp.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.customs.ProductAttachmentAdapter;
import com.jaldeza.prestashopgenericapp.callbacks.IntValueListener;
import com.jaldeza.prestashopgenericapp.models.product.Product_attachments;

import java.util.ArrayList;

public class DownloadAttachmentFragment extends Fragment implements IntValueListener {
    private FragmentActivity activity;

    private GlobalClass app;
    private TextView headingView;
    private String heading;
    private ListView listView;
    private ArrayList<Product_attachments> attachments = new ArrayList<>();
    private ProductAttachmentAdapter attachmentAdapter;

    DownloadManager downloadManager;
    private BroadcastReceiver receiver;

    /**
     * Measures each row with no size limits and sums the row heights plus one divider between each
     * pair of rows. Returns false and changes nothing when no adapter is set, so it must run after
     * setAdapter.
     */
    public static boolean setListViewHeight (ListView listView){
        boolean resized = false;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return resized;
        }
        int count = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);

            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 60px with a 2px divider give 180 + 2 × 2 = 184px. An empty
        // list gives 0.
        int height = totalHeight + (listView.getDividerHeight() * Math.max(0, count - 1));
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
        resized = true;
        return resized;
    }

    private void showUntilDownLoaded(){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
                }
            }
        };
        // Registered on the activity, so it has to be unregistered in onDestroyView. Each
        // onCreateView registers a fresh receiver.
        activity.registerReceiver(receiver , new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }


        public DownloadAttachmentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentActivity and the application object a GlobalClass, or these
        // casts throw.
        this.activity = (FragmentActivity) activity;
        app = (GlobalClass) getActivity().getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_download_attachment, container, false);

        showUntilDownLoaded();

        headingView = (TextView) rootView.findViewById(R.id.textViewHeadingNameFragment);
        listView = (ListView) rootView.findViewById(R.id.listView);
        heading = getArguments().getString("headingFragment");
        headingView.setText(heading);
        // Replaces the initial empty list. onIndex looks up rows in this same list, so it must not
        // be reassigned while the adapter uses it.
        attachments = (ArrayList<Product_attachments>) getArguments().getSerializable("productAttachment");
        attachmentAdapter = new ProductAttachmentAdapter(activity, R.layout.item_download, attachments);
        attachmentAdapter.setDownloadListener(this);
        listView.setAdapter(attachmentAdapter);
        // Runs after setAdapter, because setListViewHeight does nothing without an adapter.
        setListViewHeight(listView);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        attachmentAdapter.unregisterReceiver();
        super.onDestroyView();
    }

    @Override
    public void onIndex(int index) {
        // The index comes from the adapter and points into attachments. DownloadManager.Request
        // accepts only http or https links and throws on other schemes. The system notification
        // stays visible after the download completes.
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(attachments.get(index).getDownload_link());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        Long refId = downloadManager.enqueue(request);
    }
}
