/*
 * Shows timed image banners in a RecyclerView, each with a live hours, minutes and seconds
 * countdown. The constructor keeps only banners with time left and reports at once to the
 * context's Callback2 if none remain. Binding a banner starts a one-second CountDownTimer whose
 * remaining time is measured from construction. When a timer finishes, the item fades out, is
 * removed from the list and is counted off in activeCount, which is also the item count. When
 * activeCount reaches zero the callback is told to hide this placement, and cancelTimers stops
 * every timer started so far.
 */
package com.jaldeza.prestashopgenericapp.customs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bestofindianproductsv2.prestashopgenericapp.R;
import com.squareup.picasso.Picasso;
import com.jaldeza.prestashopgenericapp.classes.Callback2;
import com.jaldeza.prestashopgenericapp.classes.CommonMethods;
import com.jaldeza.prestashopgenericapp.models.home.CountdownBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class is responsible to display the countdown banners in the app
 */
public class CountdownBannerAdapter extends RecyclerView.Adapter
{

    /**
     * Holds only banners whose remaining time was above zero at construction, not the list passed
     * in; each is removed again when it expires.
     */
    private ArrayList<CountdownBanner> banners;
    private Context context;
    /**
     * Passed back with the "hide" result so the receiver knows which banner placement emptied.
     */
    private int bannerPlacement;
    /**
     * Number of banners still counting down; it is the item count and is lowered once per expiry
     * by onBannerExpired.
     */
    private int activeCount;
    /**
     * Item width in pixels; the height is derived from it as three quarters.
     */
    private int imageWidth;
    /**
     * Every timer started by a bind, including ones replaced on rebinding, so cancelTimers reaches
     * them all.
     */
    private List<CountDownTimer> countDownTimers;
    private Callback2 callback;
    /** When the remaining times were read, so a rebound banner counts on from where it was. */
    private long startTime;

    public CountdownBannerAdapter(int bannerPlacement, Context context, ArrayList<CountdownBanner> banners, int imageWidth)
    {
        this.bannerPlacement = bannerPlacement;
        this.context = context;
        this.banners = new ArrayList<>();
        this.imageWidth = imageWidth;
        // The context must implement Callback2, otherwise this cast throws ClassCastException.
        this.callback = (Callback2) context;
        this.countDownTimers = new ArrayList<>();
        this.startTime = SystemClock.elapsedRealtime();

        for (int i = 0 ; i < banners.size(); i++)
        {
            CountdownBanner countdownBanner = banners.get(i);
            // uptoTime is a string of seconds; a non-numeric value makes parseLong throw here,
            // from the constructor.
            if (Long.valueOf(Long.parseLong(countdownBanner.getUptoTime())) > 0)
            {
                this.banners.add(countdownBanner);
            }
        }
        this.activeCount = this.banners.size();
        // With nothing to count down, the callback is told straight away through its no-argument
        // onResult.
        if (activeCount == 0)
            this.callback.onResult();
    }

    public class CountdownViewHolder extends RecyclerView.ViewHolder
    {
        ImageView bannerImage;
        TextView timerText;
        FrameLayout itemFrame;
        TextView headingText;
        /**
         * Timer currently writing into timerText, kept so a rebind of this holder can cancel it.
         */
        CountDownTimer countDownTimer;

        public CountdownViewHolder(View itemView)
        {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.countdown_banner_iv);
            timerText = itemView.findViewById(R.id.countdown_banner_timer_tv);
            itemFrame = itemView.findViewById(R.id.countdown_banner_item_frame_layout);
            headingText = itemView.findViewById(R.id.countdown_banner_item_heading_tv);

        }
    }

    public CountdownViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        View rootView = LayoutInflater.from(context).inflate(R.layout.countdown_banner_single_item_layout, parent, false);
        CountdownViewHolder viewHolder = new CountdownViewHolder(rootView);
        return viewHolder;
    }

    /**
     * Called once per banner that stops counting. The hide result goes out only on the step that
     * takes activeCount to zero, e.g. with two banners it is sent on the second expiry.
     */
    public void onBannerExpired()
    {
        this.activeCount--;
        if (activeCount == 0)
            callback.onResult("hide", bannerPlacement);
    }

    /** Stops every timer this adapter started; called when its screen goes away. */
    public void cancelTimers()
    {
        for (CountDownTimer countDownTimer : countDownTimers)
            countDownTimer.cancel();
    }

    public void bindCountdownBanner(final CountdownViewHolder holder, final int position)
    {
        final CountdownBanner banner = banners.get(position);
        Picasso.with(context).load(banner.getSrc()).error(R.drawable.error).into(holder.bannerImage);
        holder.itemView.getLayoutParams().width = imageWidth;
        // Fixed 4:3 box, e.g. imageWidth 400 gives a 400 by 300 item.
        holder.itemView.getLayoutParams().height = (imageWidth * 3) / 4;
        holder.itemView.requestLayout();
        // CENTER_CROP is used for both content modes, which differ only in adjustViewBounds; any
        // other mode leaves adjustViewBounds as the recycled view had it.
        holder.bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFit"))
            holder.bannerImage.setAdjustViewBounds(true);
        else if (banner.getImageContentMode().equalsIgnoreCase("scaleAspectFill"))
            holder.bannerImage.setAdjustViewBounds(false);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CommonMethods.openLinkByType(context, banner.getClickTarget(), banner.getTargetId(), banner.getTitle());
            }
        });

        // Showing the banner heading
        if (banner.getBannerHeading() != null && !banner.getBannerHeading().trim().isEmpty())
        {
            holder.itemFrame.setVisibility(View.VISIBLE);
            holder.headingText.setText(banner.getBannerHeading());
        }
        else
            holder.itemFrame.setVisibility(View.GONE);

        try
        {
            // Colors arrive as hex without '#'. If parsing fails, the catch leaves the default
            // colors, and a failing text color means the background is not tried.
            holder.timerText.setTextColor(Color.parseColor("#" + banner.getTimerTextColor()));
            if (!banner.getTimerBackgroundColor().isEmpty())
                holder.timerText.setBackgroundColor(Color.parseColor("#" + banner.getTimerBackgroundColor()));
        }
        catch (Exception e)
        {

        }

        if (Long.parseLong(banner.getUptoTime()) > 0)
        {
            // A rebound holder stops the timer of the banner it showed before.
            if (holder.countDownTimer != null)
                holder.countDownTimer.cancel();
            // If more time has passed since construction than the banner had, the duration is zero
            // or below and CountDownTimer goes straight to onFinish.
            CountDownTimer countDownTimer;
            // Seconds become milliseconds, less the time since construction, and the timer ticks
            // once per second, e.g. "90" bound at once runs for 90000 ms.
            countDownTimer = new CountDownTimer(Long.parseLong(banner.getUptoTime()) * 1000 - (SystemClock.elapsedRealtime() - startTime), 1000)
            {
                @Override
                public void onTick(long l)
                {
                    // Splits the remaining milliseconds into fields, e.g. 3725000 ms gives 1 hour,
                    // 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as 01, 02 and 05 with
                    // the localized unit words.
                    String text = String.format("%02d " + CommonMethods.getLocalizedString(context, R.string.app_text_hour) + " %02d " + CommonMethods.getLocalizedString(context, R.string.app_text_min) + " %02d " + CommonMethods.getLocalizedString(context, R.string.app_text_sec),
                            TimeUnit.MILLISECONDS.toHours(l),
                            TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                            TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l)));

                    holder.timerText.setText(text);
                }

                @Override
                public void onFinish()
                {
                    // Fades the item out over one second; removal waits for the animation to end
                    // so the fade stays visible.
                    holder.itemView.animate().alpha(0.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            holder.itemView.setVisibility(View.GONE);
                            // The banner's index now, after earlier removals; a banner that has
                            // already left the list is not counted twice.
                            int index = banners.indexOf(banner);
                            if (index >= 0)
                            {
                                banners.remove(index);
                                onBannerExpired();
                                // notifyItemRemoved comes after the list and activeCount have both
                                // shrunk, so getItemCount already gives the new size.
                                notifyItemRemoved(index);
                            }
                        }
                    });

                }
            };
            // Each bind starts a new timer and keeps it in this list, so cancelTimers can stop it.
            holder.countDownTimer = countDownTimer;
            countDownTimers.add(countDownTimer);
            countDownTimer.start();
        }
        else
        {
            // A banner with no time left is hidden and counted as expired without a timer, but it
            // is not removed from the list.
            holder.itemView.setVisibility(View.GONE);
            onBannerExpired();
        }
    }

    @Override
    public int getItemCount()
    {
        // Reports activeCount, which the onFinish removal lowers together with the list.
        return activeCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindCountdownBanner((CountdownViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }
}
