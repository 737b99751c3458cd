/*
 * Builds a share card for one dynamic post and returns it as a view that the caller adds on
 * screen. The card shows the author header, the post text, and either a travel route or the post's
 * media, plus a QR image. setEntity and setMode fill in state before getShareView reads it. For a
 * non-effect first media, Glide loads into BlurImageTarget, which shows a blurred cached thumbnail
 * and keeps the share button disabled until the load ends. AlbumPreviewAdapter shows up to three
 * more media with a "+N" badge; tapping share reveals the QR block, takes a screenshot and removes
 * the card.
 */
package com.garlavo.liudao.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.garlavo.liudao.R
import com.garlavo.liudao.ViewIds.ViewId
import com.garlavo.liudao.addAllIfNotEmpty
import com.garlavo.liudao.genderPronoun
import com.garlavo.liudao.setVisible
import com.garlavo.liudao.model.entity.AlbumListEntity
import com.garlavo.liudao.model.entity.DynamicListEntity
import com.renvafen.adapter.recyclerview.CommonRecyclerAdapter
import com.renvafen.adapter.recyclerview.base.ItemViewHolder
import com.renvafen.albums.preview.PreviewImageCache
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.glide.okhttp.SignedUrl
import com.renvafen.glide.transform.RoundedCornersTransformation
import com.renvafen.utils.ScreenAdapter
import com.renvafen.utils.UiUtils

/**
 * 分享动态对话框
 */
class ShareDynamicDialog(context: Context) : ShareHelper(context) {
    /**
     * The post that getShareView renders. It is read only when the view is built, so setEntity
     * must be called first; if it is null, the texts are null and no media is loaded.
     */
    private var entity: DynamicListEntity? = null


    /**
     * Returns this so the setters can be chained, e.g. setEntity(e).setMode(m).getShareView().
     */
    fun setEntity(entity: DynamicListEntity?): ShareDynamicDialog {
        this.entity = entity
        return this
    }

    /**
     * Passes mode to the inherited setShareType and returns this for chaining.
     */
    fun setMode(mode: Int): ShareDynamicDialog {
        setShareType(mode)
        return this
    }

    /**
     * Inflates a new layout on each call and binds it from entity. The returned view also holds
     * the click handlers that remove it from the BaseActivity root layout, which dismisses it.
     */
    override fun getShareView(): View {
        val view = UiUtils.inflateView(context, R.layout.dialog_share_dynamic)
        // 头像
        UiUtils.loadImageWithRoundTransform(context,
                view.findViewById<ImageView>(ViewId.iv_user_avatar),
                entity?.headImage, R.drawable.ic_user_avatar_default)
        // 名称
        view.findViewById<TextView>(ViewId.tv_user_name).text = entity?.nickname
        val sex = entity?.sex
        // pronoun is used both in the anonymous label and twice in the travel tip.
        val pronoun = sex.genderPronoun()
        // anonymous is compared with 1, so a null entity or null flag counts as not anonymous and
        // keeps year and job visible.
        val isAnonymous = entity?.anonymous
        setVisible(view.findViewById<TextView>(ViewId.tv_is_anonymous), isAnonymous == 1)
        view.findViewById<TextView>(ViewId.tv_is_anonymous).text =
                String.format("%1\$s隐藏了自己的信息", pronoun)
        // 性别
        view.findViewById<ImageView>(ViewId.iv_user_sex).apply {
            // Only sex 2 selects the female icon; any other value, null included, shows the male
            // icon.
            setImageResource(
                    if (sex == 2) R.drawable.list_user_sex_female else R.drawable.list_user_sex_male
            )
        }
        // 所在地 年 职业
        setVisible(view.findViewById<TextView>(ViewId.tv_user_city), entity?.city?.isNotEmpty() ?: false)
        // The label is hidden when city is null or empty, so the formatted text is only seen when
        // a city exists.
        view.findViewById<TextView>(ViewId.tv_user_city).text = String.format("%1\$s · ", entity?.city)
        //隐身 直接不展示
        setVisible(view.findViewById<TextView>(ViewId.tv_user_year), isAnonymous != 1)
        view.findViewById<TextView>(ViewId.tv_user_year).text = entity?.year
        setVisible(view.findViewById<TextView>(ViewId.tv_user_job), isAnonymous != 1)
        // City has a trailing " · " and job a leading one, so the three labels read as one
        // dot-separated line.
        view.findViewById<TextView>(ViewId.tv_user_job).text = String.format(" · %1\$s", entity?.job)
        // 动态内容
        var dynamicText = if (entity?.type == 4) entity?.album_text else entity?.text
        dynamicText = dynamicText ?: ""
        setVisible(view.findViewById<TextView>(ViewId.tv_dynamic_content), dynamicText.isNotEmpty())
        view.findViewById<TextView>(ViewId.tv_dynamic_content).text = dynamicText
        // Type 3 swaps the media area for the route layout, the second title and a tip line. Every
        // other type, and a null entity, takes the media branch.
        when (entity?.type) {
            3 -> {
                setVisible(view.findViewById<LinearLayout>(ViewId.ll_share_title), false)
                setVisible(view.findViewById<LinearLayout>(ViewId.ll_share_title2), true)
                setVisible(view.findViewById<ImageView>(ViewId.iv_dynamic_image), false)
                setVisible(view.findViewById<RecyclerView>(ViewId.rv_dynamic_album), false)
                setVisible(view.findViewById<RelativeLayout>(ViewId.rl_dynamic_travel), true)
                setVisible(view.findViewById<LinearLayout>(ViewId.ll_dynamic_tip), true)
                view.findViewById<TextView>(ViewId.tv_from_city).text = entity?.origin_city?.name
                view.findViewById<TextView>(ViewId.tv_to_city).text = entity?.destination_city?.name
                view.findViewById<TextView>(ViewId.tv_dynamic_tip).text = String.format("%1\$s到%2\$s了，快来跟%3\$s打个招呼吧", pronoun, entity?.destination_city?.name, pronoun)
            }
            else -> {
                setVisible(view.findViewById<LinearLayout>(ViewId.ll_share_title), true)
                setVisible(view.findViewById<LinearLayout>(ViewId.ll_share_title2), false)
                setVisible(view.findViewById<ImageView>(ViewId.iv_dynamic_image), true)
                //相册图片
                setVisible(view.findViewById<RecyclerView>(ViewId.rv_dynamic_album), true)
                setVisible(view.findViewById<RelativeLayout>(ViewId.rl_dynamic_travel), false)
                val medias = entity?.medias
                // With null or empty medias, the image and album views stay visible but are never
                // filled.
                if (medias != null && medias.isNotEmpty()) {
                    val media = medias[0]
                    val resultType = media.source_type
                    val showType = media.show_type
                    // show_type 3 or 4 marks an effect media, which gets a transparent title
                    // background, a color-tinted image and the snapchat labels instead of the play
                    // icon.
                    val isEffect = 3 <= showType && showType <= 4
                    // Prefixes the alpha "bb" to the entity's hex color, defaulting to 93A8E3;
                    // e.g. "FF0000" gives "#bbFF0000". Color.parseColor needs color to be six hex
                    // digits without '#'.
                    val color = "#bb" + (entity?.color ?: "93A8E3")
                    view.findViewById<LinearLayout>(ViewId.ll_share_title).setBackgroundResource(
                            if (isEffect) R.drawable.transparent else R.drawable.bg_share_dynamic_top
                    )
                    val imageView = view.findViewById<ImageView>(ViewId.iv_dynamic_image)
                    if (isEffect) {
                        UiUtils.loadImageWithFlagsAndTransform(context, imageView, media.thumb, R.drawable.list_item_place_photo, 20,
                                true, true, false, false, Color.parseColor(color))

                    } else {
                        // Posting defers the load until after layout, so imageView.width and
                        // height are the measured size passed to override and read by
                        // BlurImageTarget; before layout they are 0.
                        imageView.post {
                            val requestManager = Glide.with(context)
                            // For source_type 2 the thumb is loaded (and the play icon shown
                            // below); any other type loads source_url.
                            val resultUrl = if (resultType == 2) media.thumb else media.source_url
                            requestManager.load(SignedUrl(resultUrl))
                                    .bitmapTransform(CenterCrop(context), RoundedCornersTransformation(context, 20, true, true, false, false))
                                    .placeholder(R.drawable.list_item_place_photo)
                                    .dontAnimate()
                                    .override(imageView.width, imageView.height)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(BlurImageTarget(context, media.thumb, imageView,
                                            view.findViewById(ViewId.iv_loading_view), view.findViewById(ViewId.btn_share)))
                        }
                    }
                    setVisible(view.findViewById<ImageView>(ViewId.iv_video_play), resultType == 2 && !isEffect)
                    //纯效果图 标记显示
                    setVisible(view.findViewById<TextView>(ViewId.tv_album_snapchat), isEffect && resultType == 1)
                    setVisible(view.findViewById<TextView>(ViewId.tv_video_snapchat), isEffect && resultType == 2)
                    // The first media fills the big image, and indices 1 to 3 go to the strip.
                    // E.g. with 6 medias, subList(1, 4) yields three items and remainCount is 6 −
                    // 4 = 2, shown as "+2" on the third cell.
                    if (medias.size >= 2) {//其余最多三张图片
                        val albumLists = ArrayList<AlbumListEntity>()
                        albumLists.addAllIfNotEmpty(medias.subList(1,
                                if (medias.size >= 4) 4 else medias.size))
                        val imageAdapter = AlbumPreviewAdapter(context, albumLists,
                                R.layout.recycler_item_share_dy_album)
                        val layoutManager = LinearLayoutManager(context)
                        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        view.findViewById<RecyclerView>(ViewId.rv_dynamic_album).apply {
                            this.layoutManager = layoutManager
                            imageAdapter.setColorHex(color)
                            //剩余数量
                            imageAdapter.setRemainCount(if (medias.size >= 4) medias.size - 4 else 0)
                            adapter = imageAdapter
                        }
                    }
                }
            }
        }
        //加载二维码
        loadShareImage(view.findViewById<ImageView>(ViewId.iv_qr_code))
        // Tapping anywhere on the card dismisses it, but only when context is a BaseActivity.
        view.setOnClickListener({
            if (context is BaseActivity) {
                (context as BaseActivity).getRootLayout().removeView(view)
            }
        })
        // Hides the button and shows the QR block first. Posting the capture lets that change be
        // laid out, so the screenshot contains the QR code and not the button; the card is then
        // removed.
        view.findViewById<Button>(ViewId.btn_share).setOnClickListener {
            setVisible(view.findViewById<Button>(ViewId.btn_share), false)
            setVisible(view.findViewById<LinearLayout>(ViewId.ll_qr_code), true)
            view.findViewById<LinearLayout>(ViewId.ll_qr_code).post {
                shareScreenshot(view)
                if (context is BaseActivity) {
                    (context as BaseActivity).getRootLayout().removeView(view)
                }
            }
        }
        return view
    }

    /**
     * Shows a blurred, top-rounded copy of the cached thumbnail while the full image loads. It
     * keeps the share button disabled until the load ends (onResourceReady or onLoadFailed), so a
     * screenshot cannot be taken with a half-loaded image.
     */
    private class BlurImageTarget(val context: Context, val thumbUrl: String?, val imageView: ImageView, val loadingView: ImageView, val shareButton: Button) : SimpleTarget<GlideDrawable>() {
        /**
         * Reads the cached thumbnail file for thumbUrl. If it is missing or fails to decode, the
         * placeholder drawable is shown instead of a blurred preview.
         */
        override fun onLoadStarted(placeHolderDrawable: Drawable?) {
            setVisible(loadingView, true)
            shareButton.isEnabled = false
            val cacheFile = PreviewImageCache.getInstance().getCacheFile(context, thumbUrl)
            if (cacheFile != null && cacheFile.exists()) {
                // 显示模糊背景
                val options = BitmapFactory.Options()
                // Decodes at a quarter of the width and height; scaling that small bitmap up to
                // the view size gives the blurred look.
                options.inSampleSize = 4
                val mask = BitmapFactory.decodeFile(cacheFile.path, options)
                if (mask == null) {
                    imageView.setImageDrawable(placeHolderDrawable)
                    return
                }
                val width = imageView.width
                val height = imageView.height
                val source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val matrix = Matrix()
                var scale: Float
                var dx = 0f
                var dy = 0f
                // Corner radius is 20 adapted to screen width via ScreenAdapter.
                val radius = ScreenAdapter.adaptWidth(20).toFloat()
                // A center-crop done by comparing aspect ratios with a cross-multiply. E.g. mask
                // 200×100 and view 100×100: 20000 > 10000, so scale = 100/100 = 1 and dx = (100 −
                // 200) × 0.5 = −50, which cuts 50px off each side.
                if (mask.width * height > width * mask.height) {
                    scale = height.toFloat() / mask.height.toFloat()
                    dx = (width.toFloat() - scale * mask.width) * 0.5f
                } else {
                    scale = width.toFloat() / mask.width.toFloat()
                    dy = (height.toFloat() - scale * mask.height) * 0.5f
                }
                // 平移量四舍五入取整
                matrix.setScale(scale, scale)
                // Adds 0.5 and truncates toward zero to get whole-pixel offsets before translating
                // the scaled bitmap.
                matrix.postTranslate((dx + 0.5f).toInt().toFloat(), (dy + 0.5f).toInt().toFloat())
                val canvas = Canvas(source)
                canvas.drawBitmap(mask, matrix, Paint(Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
                // 实现圆角
                val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val tmpCanvas = Canvas(output)
                val paint = Paint()
                // The shader paints the cropped source with CLAMP, so every shape drawn with this
                // paint is filled with the image at the same position.
                paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                paint.isAntiAlias = true
                val drawRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
                tmpCanvas.drawRoundRect(drawRect, radius, radius, paint)
                // These two squares repaint the bottom corners square, so only the top corners
                // stay rounded, like the top-only rounding asked of Glide for the loaded image.
                tmpCanvas.drawRect(0f, drawRect.bottom - radius, radius, drawRect.bottom, paint)
                tmpCanvas.drawRect(drawRect.right - radius, drawRect.bottom - radius, drawRect.right, drawRect.bottom, paint)
                imageView.setImageBitmap(output)
            } else {
                imageView.setImageDrawable(placeHolderDrawable)
            }
        }

        /**
         * On failure, the blurred preview or placeholder stays, but the spinner is hidden and
         * sharing is enabled again.
         */
        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
            setVisible(loadingView, false)
            shareButton.isEnabled = true
        }

        override fun onResourceReady(drawable: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>) {
            setResource(drawable, glideAnimation)
        }

        /**
         * Replaces the preview with the loaded image and ends the loading state that onLoadStarted
         * began.
         */
        fun setResource(drawable: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>) {
            imageView.setImageDrawable(drawable)
            setVisible(loadingView, false)
            shareButton.isEnabled = true
        }
    }


    /**
     * Binds the extra media cells in the horizontal strip under the main image; there are at most
     * three.
     */
    private class AlbumPreviewAdapter(context: Context, data: ArrayList<AlbumListEntity>
                                      , layoutId: Int) : CommonRecyclerAdapter<AlbumListEntity>(context, data, layoutId) {
        /**
         * Number of medias beyond the four shown in total, displayed as "+N" on the last cell.
         */
        private var remainCount: Int = 0
        /**
         * Parsed with Color.parseColor only for effect items, so it must be set before binding.
         * getShareView sets it before attaching the adapter.
         */
        private var colorHex = ""

        fun setRemainCount(remainCount: Int) {
            this.remainCount = remainCount
        }

        override fun bindItem(viewHolder: ItemViewHolder, entity: AlbumListEntity, position: Int) {
            val showType = entity.show_type
            val isEffect = 3 <= showType && showType <= 4
            // Position 2 is the third and last cell the strip can hold. It carries the count
            // badge, and when it is not an effect it gets a 0x30000000 dark mask.
            val isLastItem = position == 2
            if (isEffect) {
                viewHolder.setEffectImage(R.id.iv_dynamic_image, entity.thumb, R.drawable.list_item_place_photo
                        , 4, 2, 0xffffffff.toInt(), Color.parseColor(colorHex))
            } else {
                if (isLastItem) {
                    viewHolder.setRoundImageWithMask(R.id.iv_dynamic_image, entity.thumb, R.drawable.list_item_place_photo
                            , 4, 2, 0xffffffff.toInt(), 0x30000000)
                } else {
                    viewHolder.setRoundImage(R.id.iv_dynamic_image, entity.thumb, R.drawable.list_item_place_photo
                            , 4, 2, 0xffffffff.toInt())
                }
            }
            // 蒙版
            viewHolder.setVisible(R.id.view_album_mask, isEffect)
            // The snapchat icon is left off the last cell even for effect media, leaving the spot
            // to the count badge.
            viewHolder.setVisible(R.id.iv_album_snapchat, isEffect && !isLastItem)
            viewHolder.setVisible(R.id.tv_album_count, isLastItem && remainCount > 0)
            // The text is always set, but the badge only shows when remainCount > 0.
            viewHolder.setText(R.id.tv_album_count, "+" + remainCount)
        }

        fun setColorHex(colorHex: String) {
            this.colorHex = colorHex
        }

    }


}
