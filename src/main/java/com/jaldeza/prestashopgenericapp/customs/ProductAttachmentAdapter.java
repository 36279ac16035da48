/*
 * Fills a row for each product attachment, showing its file name and description when present and
 * a download button labelled with the file size. Rows are recycled through the view tag, which
 * holds an AttachmentViewHolder. A download tap passes the row's index to the listener set with
 * setDownloadListener. The first getView also registers a receiver for the download manager's
 * completion broadcast, which unregisterReceiver removes.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.jaldeza.prestashopgenericapp.callbacks.IntValueListener;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.classes.GlobalClass;
import com.jaldeza.prestashopgenericapp.models.product.Product_attachments;

import java.util.List;

public class ProductAttachmentAdapter extends ArrayAdapter<Product_attachments>
{

    private class AttachmentViewHolder
    {
        Button downloadButton;
        Button openButton;
        TextView fileNameView;
        TextView descriptionView;
    }

    private Context context;
    private GlobalClass app;
    private List<Product_attachments> attachments;
    /**
     * Reassigned on every getView to the holder of the row being filled; it carries nothing
     * between calls.
     */
    private AttachmentViewHolder holder = null;

    /**
     * Must be set before any download button is tapped, since the click calls it without a null
     * check.
     */
    private IntValueListener downloadListener;
    private LayoutInflater inflater;
    private BroadcastReceiver onComplete = null;

    public ProductAttachmentAdapter(Context context, int resouceId, List<Product_attachments> attachments)
    {
        super(context, resouceId, attachments);
        this.context = context;
        this.attachments = attachments;
        // The application object must be a GlobalClass for this cast to succeed.
        app = (GlobalClass) getContext().getApplicationContext();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDownloadListener(IntValueListener downloadListener)
    {
        this.downloadListener = downloadListener;
    }

    /** Unregisters the receiver getView registered; called when the list's screen goes away. */
    public void unregisterReceiver()
    {
        if (onComplete != null)
        {
            context.unregisterReceiver(onComplete);
            // Cleared so that a second call here does nothing and a later getView registers a
            // fresh receiver.
            onComplete = null;
        }
    }

    @Override
    public View getView(final int index, View previousView, ViewGroup parent)
    {

        // A single receiver is created and registered on the first getView call;
        // unregisterReceiver removes it.
        if (onComplete == null) {
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent)
            {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                }
            }
        };

        context.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }




        // A null view means a new row, so it is inflated and its children are cached in a holder;
        // otherwise the holder stored in the tag is reused.
        if (previousView == null)
        {
            holder = new AttachmentViewHolder();

            previousView = inflater.inflate(R.layout.item_download, parent, false);
            holder.descriptionView = (TextView) previousView.findViewById(R.id.textViewDownloadDescription);
            holder.fileNameView = (TextView) previousView.findViewById(R.id.textViewDownloadFileName);
            holder.downloadButton = (Button) previousView.findViewById(R.id.buttonDownloadFile);
            holder.openButton = (Button) previousView.findViewById(R.id.buttonOpenFile);
            previousView.setTag(holder);
            CommonMethods.animateView(holder.downloadButton);
            CommonMethods.animateView(holder.openButton);
        }
        else
        {
            holder = (AttachmentViewHolder) previousView.getTag();
        }
        if (attachments.get(index).getDisplay_name() != null && !attachments.get(index).getDisplay_name().isEmpty())
        {
            holder.fileNameView.setVisibility(View.VISIBLE);
            holder.fileNameView.setText(attachments.get(index).getDisplay_name());
        }
        else
            holder.fileNameView.setVisibility(View.GONE);

        if (attachments.get(index).getDescription() != null && !attachments.get(index).getDescription().isEmpty())
        {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(attachments.get(index).getDescription());
        }
        else
            holder.descriptionView.setVisibility(View.GONE);

        // Gives a label such as "Download ( 2 MB ) ", with the localized word and the size string
        // as the attachment gives it.
        holder.downloadButton.setText(CommonMethods.getLocalizedString(context, R.string.app_text_download) + " ( " + attachments.get(index).getFile_size() + " ) ");
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // index is the final parameter of this getView call, so the listener gets the
                // position the row was last bound to.
                downloadListener.onIndex(index);
            }
        });

        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
            }
        });

        return previousView;
    }
}
