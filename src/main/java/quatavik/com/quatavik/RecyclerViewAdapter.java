/*
 * Binds VideoData items to rows of the item_video layout. onCreateViewHolder inflates a row once
 * and caches its four views in a VideoViewHolder. onBindViewHolder refills those cached views from
 * the item at a position, and getItemCount bounds the positions asked for. The list is kept by
 * reference, so later changes to it show up on the next bind.
 */
package quatavik.com.quatavik;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows each lesson as a row: its image from the raw resource, title, description and length.
 * Positions are indices into the list it is given.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.VideoViewHolder> {

    private Context context;
    private List<VideoData> list;

    public RecyclerViewAdapter(Context context, List<VideoData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout's params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The length is split by integer division and remainder: 459 seconds gives 7 and 39, shown
        // as 7:39, and %02d pads 65 seconds to 1:05.
        VideoData videoData = list.get(position);
        // The bitmap is decoded again on every bind, including rebinds of recycled rows.
        holder.mImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), videoData.getRawImg()));
        holder.mTitle.setText(videoData.getTitle());
        holder.mDesc.setText(videoData.getDesc());
        // Length in seconds shown as minutes:seconds
        holder.mTime.setText(String.format("%d:%02d", videoData.getTime() / 60, videoData.getTime() % 60));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The views of one row.
     */
    static class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mTitle;
        private TextView mDesc;
        private TextView mTime;

        VideoViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.videoImage);
            mTitle = (TextView) itemView.findViewById(R.id.videoTitle);
            mDesc = (TextView) itemView.findViewById(R.id.videoDesc);
            mTime = (TextView) itemView.findViewById(R.id.videoTime);
        }
    }
}
