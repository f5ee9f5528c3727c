/*
 * Pages through a list of Bizhi wallpapers in a ViewPager, and each page shows either a picture
 * or, when bigpicture ends with .mp4, a looping video with a cover image. Every page also shows
 * its title, its tags and buttons for set, settings, like, collect, download and share. Pages are
 * inflated once and then reused from recycledViews, and each keeps a ViewHolder as its view tag
 * that records which position it shows. setCurrentPosition walks the pages now in the container to
 * play the current video and pause the others, so instantiateItem must have run first to store the
 * container. All taps go to one Listener, and the setListener overloads adapt the other two
 * interfaces onto it.
 */
package com.zenreria.zdzq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zenreria.zdzq.entity.Bizhi;
import com.zenreria.zdzq.view.CustomVideoView;
import com.zenreria.zdzq.view.ZoomTextView;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.zenreria.zdzq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowAdapter extends PagerAdapter {

    /**
     * The caller's list is kept as is, not copied, and each page reads its item by
     * holder.position.
     */
    private final List<Bizhi> data;
    /**
     * The page whose video should be playing; onPrepared and setCurrentPosition compare each
     * holder's position against it.
     */
    private int currentPosition;
    /**
     * Views removed by destroyItem wait here until instantiateItem takes them again, and each
     * still carries its ViewHolder as tag.
     */
    private final List<View> recycledViews = new ArrayList<>();
    /**
     * May be null. Each click handler checks it first, and like and collect do not even toggle
     * their flags while it is null.
     */
    private Listener listener;
    /**
     * Set to true for a position when its video starts by itself in onPrepared.
     */
    private final Map<Integer, Boolean> autoPlayed = new HashMap<>();
    /**
     * position is the page treated as current from the start, so its video begins as soon as it is
     * prepared.
     */
    public ShowAdapter(@NonNull List<Bizhi> data,
                       int position) {
        this.data = data;
        this.currentPosition = position;
    }



    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // 我们回收 item view 以便复用
        View view = (View) object;
        // Once removed, the view drops out of setCurrentPosition's loop, which only visits the
        // container's current children.
        container.removeView(view);
        recycledViews.add(view);
    }

    /**
     * Set by the first instantiateItem call and kept after that. setCurrentPosition reads it, so
     * it may only change the position after a page has been created.
     */
    private ViewGroup container;
    /**
     * 设置当前位置
     * @param currentPosition 当前位置
     */
    public void setCurrentPosition(int currentPosition) {
        // An unchanged position returns at once, so repeating the same index touches no page.
        if (currentPosition == this.currentPosition) {
            return;
        }
        this.currentPosition = currentPosition;
        // 遍历所有 view
        // 更新它们的状态
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            // 取出 view hodler
            ViewHolder holder = (ViewHolder) view.getTag();
            // 更新它的界面
            String url = data.get(holder.position).bigpicture;
            int position = holder.position;
            if (position == this.currentPosition) {
                boolean isVideo = url.endsWith(".mp4");
                // On the new current page, only a video page changes: its play button and cover
                // image are hidden and playback starts. Picture pages need nothing.
                if (isVideo) {
                    // 播放
                    holder.playButton.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.videoView.start();
                }
            } else {
                // 更新
                boolean isVideo = url.endsWith(".mp4");
                // Other video pages pause and show their play button again; their cover image
                // stays hidden if it was hidden before.
                if (isVideo) {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.videoView.pause();
                }
            }
        }
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate all pages,
        // so they are rebound from data instead of keeping stale views.
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only the first container is kept, and later calls use it for the context and for
        // setCurrentPosition.
        if (this.container == null) {
            this.container = container;
        }
        Context context = this.container.getContext();
        View view = null;
        // The first recycled view is reused when one exists, and its holder comes from the tag, so
        // no inflating or findViewById is repeated.
        if (recycledViews.size() > 0) {
            view = recycledViews.get(0);
            recycledViews.remove(0);
        }

        ViewHolder holder;
        if (view == null) {
            // attachToRoot is false because the view is added to the container explicitly just
            // before it is returned.
            view = LayoutInflater.from(context).inflate(R.layout.item_show, container, false);
            holder = new ViewHolder(context, view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The position must be set before binding, because onPrepared, the like and collect
        // callbacks and setCurrentPosition all read it from the holder.
        holder.position = position;
        Bizhi item = data.get(position);
        // The kind is decided only by a case-sensitive .mp4 suffix, so a URL ending in .MP4 is
        // bound as a picture.
        boolean isVideo = item.bigpicture.endsWith(".mp4");

        // 根据 类型提供绑定
        if (isVideo) {
            holder.bindVideo(item);
        } else {
            holder.bindImage(item);
        }
        // Runs for both kinds to set the title and rebuild the tag list.
        holder.bind(item);

        // The view itself is returned as the key object, which isViewFromObject later matches by
        // identity.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Receives each page's actions with the tapped item; position in onLike and onCollect is the
     * page index from the holder.
     */
    public interface Listener {
        void onSetWallpaper(Bizhi item);

        void onDownload(Bizhi item);

        void onSettingClick(Bizhi item);

        void onLike(Bizhi item, int position);

        void onCollect(Bizhi item, int position);

        void onTagClick(String tag);

        void onShare(Bizhi item);
    }

    /**
     * DetailsActivity2's actions: its settings button applies the wallpaper.
     */
    public interface ItemActionListener {
        void onSetWallpaper(Bizhi item);

        void onDownload(Bizhi item);

        void onApplyWallpaper(Bizhi item);

        void onSettingClick(Bizhi item);

        void onLike(Bizhi item, int position);

        void onCollect(Bizhi item, int position);

        void onTagClick(String tag);
    }

    /**
     * DetailsDnActivity's actions: its settings button is the other action.
     */
    public interface WallpaperActionListener {
        void onSetWallpaper(Bizhi item);

        void onDownload(Bizhi item);

        void onOtherAction(Bizhi item);

        void onLike(Bizhi item, int position);

        void onCollect(Bizhi item, int position);

        void onSaveComplete(String savePath);

        void onItemSelected(Bizhi item);
    }

    /**
     * Wraps an ItemActionListener: the settings button calls onApplyWallpaper, share taps are
     * dropped and the rest pass straight through. Any earlier listener is replaced.
     */
    public void setListener(ItemActionListener l) {
        setListener(new Listener() {
            public void onSetWallpaper(Bizhi item) { l.onSetWallpaper(item); }
            public void onDownload(Bizhi item) { l.onDownload(item); }
            public void onSettingClick(Bizhi item) { l.onApplyWallpaper(item); }
            public void onLike(Bizhi item, int position) { l.onLike(item, position); }
            public void onCollect(Bizhi item, int position) { l.onCollect(item, position); }
            public void onTagClick(String tag) { l.onTagClick(tag); }
            public void onShare(Bizhi item) { }
        });
    }

    /**
     * Wraps a WallpaperActionListener: the settings button calls onOtherAction, tag and share taps
     * do nothing and the rest pass straight through. Any earlier listener is replaced.
     */
    public void setListener(WallpaperActionListener l) {
        setListener(new Listener() {
            public void onSetWallpaper(Bizhi item) { l.onSetWallpaper(item); }
            public void onDownload(Bizhi item) { l.onDownload(item); }
            public void onSettingClick(Bizhi item) { l.onOtherAction(item); }
            public void onLike(Bizhi item, int position) { l.onLike(item, position); }
            public void onCollect(Bizhi item, int position) { l.onCollect(item, position); }
            public void onTagClick(String tag) { }
            public void onShare(Bizhi item) { }
        });
    }

    /**
     * As an inner class it reads the adapter's listener, currentPosition and autoPlayed directly.
     * One instance exists per inflated view and travels with it through recycling via the tag.
     */
    class ViewHolder {
        /**
         * Index into data of the item this view shows now; rewritten on each instantiateItem.
         */
        int position;


        RecyclerView tagList;
        TextView tipView;

        ProgressBar progressBar;
        CustomVideoView videoView;
        ImageView playButton;

        ImageView imageView;

        Context context;

        ZoomTextView setButton;

        ZoomTextView likeView;
        ZoomTextView collectionView;

        ZoomTextView downloadView;
        ZoomTextView shareView;


        QMUIAlphaImageButton settingButton;
        TextView nameView;

        /**
         * All child views are found once here, and setTag(this) is what lets the adapter recover
         * the holder from a recycled or attached view.
         */
        public ViewHolder(Context context, @NonNull View view) {
            this.context = context;

            tagList = view.findViewById(R.id.rv);

            tipView = view.findViewById(R.id.tv_tip);


            nameView = view.findViewById(R.id.name);

            progressBar = view.findViewById(R.id.progress_bar);
            videoView = view.findViewById(R.id.video_view);
            playButton = view.findViewById(R.id.video_view_play);

            imageView = view.findViewById(R.id.image_view);

            setButton = view.findViewById(R.id.qtv_set_show);

            likeView = view.findViewById(R.id.tvlike);
            collectionView = view.findViewById(R.id.qib_collection);

            downloadView = view.findViewById(R.id.qtv_download);
            shareView = view.findViewById(R.id.qib_share);

            settingButton = view.findViewById(R.id.setbz);

            view.setTag(this);
        }

        /**
         * The loading bar is hidden for every prepared video, but only the current page hides its
         * cover and starts. A neighbouring page stays stopped behind its cover until
         * setCurrentPosition or a tap starts it.
         */
        private void onPrepared(MediaPlayer mediaPlayer) {
            progressBar.setVisibility(View.GONE);
            if (currentPosition == position) {
                imageView.setVisibility(View.GONE);
                videoView.start();

                autoPlayed.put(position, true);
            }
        }

        private void onCompletion(MediaPlayer mediaPlayer) {
            // Seeking back to 0 and starting again makes every video loop until it is paused.
            videoView.seekTo(0);
            videoView.start();
        }


        /**
         * The play button's visibility is switched together with playback, so it shows exactly
         * while the video is paused by a tap.
         */
        private void onVideoClick(View view) {
            if (videoView.isPlaying()) {
                // 停止
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
            } else {
                // 开始
                playButton.setVisibility(View.GONE);
                videoView.start();
            }
        }

        private void onSetClick(Bizhi item, View view) {
            if (listener != null) {
                listener.onSetWallpaper(item);
            }
        }

        private void onSettingButtonClick(Bizhi item, View view) {
            if (listener != null) {
                listener.onSettingClick(item);
            }
        }

        /**
         * Toggles islike between 0 and 1 and moves the count with it: islike 0 and like 41 become
         * islike 1 and like 42, and a second tap restores 0 and 41. The item is changed and the
         * buttons redrawn before the listener is told, so the listener sees the new values.
         */
        private void onLikeClick(Bizhi item, View view) {
            if (listener != null) {
                item.islike = item.islike == 0 ? 1 : 0;
                if (item.islike==1){
                    item.like=item.like+1;
                }else {
                    item.like=item.like-1;
                }
                refreshButtons(item);
                listener.onLike(item, position);
            }
        }

        /**
         * Same order as liking: the collection flag flips, the buttons redraw, then the listener
         * gets the changed item.
         */
        private void onCollectClick(Bizhi item, View view) {
            if (listener != null) {
                item.iscollection = item.iscollection == 0 ? 1 : 0;
                refreshButtons(item);
                listener.onCollect(item, position);
            }
        }

        private void onDownloadClick(Bizhi item, View view) {
            if (listener != null) {
                listener.onDownload(item);
            }
        }
        private void onShareClick(Bizhi item, View view) {
            if (listener != null) {
                listener.onShare(item);
            }
        }


        /**
         * Every view's visibility is set explicitly because the holder may come from a video page.
         * The loading bar stays until Glide reports success or failure.
         */
        private void bindImage(Bizhi item) {
            // 隐藏视频动画
            videoView.setVisibility(View.GONE);
            // 打开图片
            imageView.setVisibility(View.VISIBLE);
            // 关闭播放按钮
            playButton.setVisibility(View.GONE);
            // 打开加载条
            progressBar.setVisibility(View.VISIBLE);
            // 关闭提示
            tipView.setVisibility(View.GONE);

            Glide.with(context).load(item.bigpicture)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // 关闭加载条
                            progressBar.setVisibility(View.GONE);
                            // 开启提示
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText("加载图片失败");

                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still put the drawable into imageView.
                            return false;
                        }
                    })
                    .into(imageView);
            // 绑定事件
            bindActions(item);
        }

        /**
         * The same bigpicture URL is loaded into imageView as a cover and into the video view.
         * onPrepared hides the cover later, and only on the current page.
         */
        private void bindVideo(Bizhi item) {
            // 打开视频
            videoView.setVisibility(View.VISIBLE);
            // 打开图片
            imageView.setVisibility(View.VISIBLE);
            // 隐藏播放按钮
            playButton.setVisibility(View.GONE);
            // 打开加载条
            progressBar.setVisibility(View.VISIBLE);
            // 关闭提示
            tipView.setVisibility(View.GONE);

            Glide.with(context)
                    .load(item.bigpicture)
                    .into(imageView);
            videoView.setVideoPath(item.bigpicture);
            // 状态变化
            videoView.setOnPreparedListener(mediaPlayer -> onPrepared(mediaPlayer));
            videoView.setOnCompletionListener(mediaPlayer -> onCompletion(mediaPlayer));
            // 设置点击
            videoView.setOnClickListener(view -> onVideoClick(view));
            // 绑定其它控件
            bindActions(item);
        }

        /**
         * 刷新按钮状态
         * @param item 数据
         */
        private void refreshButtons(Bizhi item) {

            // Any value other than 0 counts as collected, and the same holds for islike below.
            if (item.iscollection == 0) {
                collectionView.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable = context.getDrawable(R.mipmap.de_cl_nor);
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionView.setCompoundDrawables(null, drawable, null, null);
            } else {
                collectionView.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable = context.getDrawable(R.mipmap.de_cl_sel);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionView.setCompoundDrawables(null, drawable, null, null);
            }
            if (item.islike == 0) {
                likeView.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable = context.getDrawable(R.mipmap.de_like_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(null, drawable, null, null);
            } else {
                likeView.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable = context.getDrawable(R.mipmap.de_like_sel);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(null, drawable, null, null);
            }
            // Joining with a string turns the count into text, since an int passed alone to
            // setText would be read as a string resource id.
            likeView.setText("" + item.like);
        }

        /**
         * Each lambda captures this bind's item, so rebinding a recycled view replaces all six
         * listeners and no tap acts on the previous item.
         */
        private void bindActions(Bizhi item) {
            // 设置按钮
            setButton.setOnClickListener(view -> onSetClick(item, view));
            // 设置按钮
            settingButton.setOnClickListener(view -> onSettingButtonClick(item, view));
            // 点赞按钮
            likeView.setOnClickListener(view -> onLikeClick(item, view));
            // 收藏按钮
            collectionView.setOnClickListener(view -> onCollectClick(item, view));
            // 下载按钮
            downloadView.setOnClickListener(view -> onDownloadClick(item, view));
            // 分享按钮
            shareView.setOnClickListener(view -> onShareClick(item, view));
            // 根据状态刷新
            refreshButtons(item);
        }

        /**
         * A new TagDeltailsAdapter and layout manager are made on every bind, so a recycled view
         * never shows the tags of its previous item.
         */
        public void bind(Bizhi item) {
            TagDeltailsAdapter adapter;

            nameView.setText(item.title);

            adapter = new TagDeltailsAdapter();
            tagList.setLayoutManager(new LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL,
                    false
            ));
            tagList.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    if (listener!=null){
                        // The tag is read from the tag adapter at the clicked position, so it
                        // matches what the row shows.
                        listener.onTagClick((String) adapter.getItem(position));
                    }
                }
            });
            // tags
            if (!TextUtils.isEmpty(item.tags)) {
                // Spaces and commas both separate tags, for example "sky sea, night" becomes sky,
                // sea, night. Empty tags leave the list empty.
                String userTags =item.tags.replace(" ",",");
                // ",+" treats a run of commas as one separator, so "a  b" gives a and b. A leading
                // separator still yields an empty first tag, while trailing empties are dropped by
                // split.
                List<String> tagsList = Arrays.asList(userTags.split(",+"));
                adapter.setList(tagsList);
            }
        }


    }
}
