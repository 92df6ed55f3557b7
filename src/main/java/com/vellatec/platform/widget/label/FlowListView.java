/*
 * Builds clickable label TextViews from a list of LabelInfoBean inside the FlowBaseLayout it
 * extends. Each setLabelData or setLabelDataSign overload stores display flags in fields and then
 * calls initView. initView clears the children and inflates one TextView per label whose name is
 * not empty, cutting the name to mLabelSize characters. Recommended labels, and labels that match
 * the sign word, get HTML font markup through matchWordToHtml and a selected style. The list and
 * flags stay in fields so setLabelSign can rebuild with a new word, and a click reports the
 * label's list index to the listener.
 */
package com.vellatec.platform.widget.label;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biyao.imagecorp.R;

import java.util.List;

/**
 * 标签布局
 */
public class FlowListView extends FlowBaseLayout {
    /**
     * Used to inflate the label views and to read colour and dimension resources.
     */
    private Context mContext;
    /**
     * The last non-null list passed to initView, kept so setLabelSign can rebuild the same labels
     * with a new sign word.
     */
    private List<LabelInfoBean> mLabelInfoBeans;
    /**
     * Can be null; clicks are then ignored.
     */
    private FlowOnItemClickListener mOnItemClickListener;
    /**
     * 标签不换行
     */
    private boolean mIsSingleLine = false;
    /**
     * 是否白色的边框
     */
    private boolean mIsWhiteFrame = false;
    /**
     * 是否显示为富文本
     */
    private boolean mIsShowAsHtml = false;
    /**
     * 是否标记推荐标签
     */
    private boolean mIsRecommendSign = false;
    /**
     * 标记词语的颜色资源id
     */
    private int mSignColor;
    /**
     * 需要标记的词语
     */
    private String mSignWord;
    /**
     * 标签字数
     */
    private int mLabelSize = 5;

    public FlowListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setFlowOnItemClickListener(FlowOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Takes effect only at the next setLabelData or setLabelDataSign call, because it does not
     * rebuild the labels already shown.
     */
    public void setLabelSize(int labelSize) {
        mLabelSize = labelSize;
    }

    /**
     * @param labelInfoBeans 列表数据
     */
    public void setLabelData(List<LabelInfoBean> labelInfoBeans) {
        // Resets single-line mode but leaves the white-frame and sign flags as earlier calls set
        // them.
        mIsSingleLine = false;
        initView(labelInfoBeans, mLabelSize);
    }

    /**
     * @param labelInfoBeans 列表数据
     * @param isSingleLine   是否在一行
     */
    public void setLabelData(List<LabelInfoBean> labelInfoBeans, boolean isSingleLine) {
        mIsSingleLine = isSingleLine;
        initView(labelInfoBeans, mLabelSize);
    }

    /**
     * @param labelInfoBeans 列表数据
     * @param isSingleLine   是否在一行
     * @param isWhiteFrame   是否为白色边框
     */
    public void setLabelData(List<LabelInfoBean> labelInfoBeans, boolean isSingleLine, boolean isWhiteFrame) {
        mIsSingleLine = isSingleLine;
        mIsWhiteFrame = isWhiteFrame;
        initView(labelInfoBeans, mLabelSize);
    }

    /**
     * @param labelInfoBeans 列表数据
     * @param signWord       需要标记的词语
     * @param signColor      标记词语颜色资源id
     */
    public void setLabelDataSign(List<LabelInfoBean> labelInfoBeans, String signWord, int signColor) {
        setLabelDataSign(labelInfoBeans, false, false, signWord, signColor);
    }

    /**
     * @param labelInfoBeans  列表数据
     * @param isSingleLine    是否在一行
     * @param isRecommendSign 是否标记推荐的标签
     * @param signWord        需要标记的词语
     * @param signColor       需要标记的词语颜色资源id
     */
    public void setLabelDataSign(List<LabelInfoBean> labelInfoBeans, boolean isSingleLine, boolean isRecommendSign, String signWord, int signColor) {
        // With no recommend marking and an empty sign word the call returns without changing any
        // field or view. Otherwise it turns on HTML mode, and no other method shown sets that mode
        // back to false.
        if (isRecommendSign || !TextUtils.isEmpty(signWord)) {
            this.mIsSingleLine = isSingleLine;
            this.mIsRecommendSign = isRecommendSign;
            mIsShowAsHtml = true;
            this.mSignWord = signWord;
            this.mSignColor = signColor;
            initView(labelInfoBeans, mLabelSize);
        }
    }

    /**
     * 重新设置标记词
     *
     * @param signWord  需要标记的词语
     * @param signColor 需要标记的词语颜色资源id
     */
    public void setLabelSign(String signWord, int signColor) {
        // Reuses the stored list and flags. If no list has been stored yet, initView only removes
        // the current children.
        setLabelDataSign(mLabelInfoBeans, mIsSingleLine, mIsRecommendSign, signWord, signColor);
    }

    /**
     * @param content   需要匹配的内容
     * @param signWord  需要标记的词语
     * @param textColor 需要标记的词语颜色资源id
     * @return 匹配后的内容
     */
    private String matchWordToHtml(String content, String signWord, int textColor) {
        // Empty content gives "", and an empty sign word returns the content unchanged. If the
        // whole word occurs, every occurrence is wrapped; otherwise each single character that
        // appears in the word is wrapped on its own.
        return TextUtils.isEmpty(content) ? "" : TextUtils.isEmpty(signWord) ? content : (content
                .contains(signWord)) ? createHtmlContent(content, signWord, textColor) : singleWordMatch(
                content, signWord, textColor);
    }

    /**
     * 内容包含的展示
     *
     * @param content   内容
     * @param signWord  需要标记的词语
     * @param textColor 颜色资源id
     * @return 数据格式
     */
    private String createHtmlContent(String content, String signWord, int textColor) {
        // The colour comes back as an ARGB int, so its hex string has the alpha in front. For
        // example 0xFFFF0000 gives "ffff0000", and cutting the first two characters leaves
        // "ff0000" for the font tag.
        int color = mContext.getResources().getColor(textColor);
        String hexColor = Integer.toHexString(color);
        if (!TextUtils.isEmpty(hexColor)) {
            if (hexColor.length() == 8) {
                hexColor = hexColor.substring(2, 8);
            }
            String colorTextP = "<font color=" + "\"#" + hexColor + "\">";
            String colorTextL = "</font>";
            String signWordH = colorTextP + signWord + colorTextL;
            // String.replace wraps every occurrence, so "红红" with the word "红" becomes two font
            // tags.
            content = content.replace(signWord, signWordH);
        }
        return content;
    }

    /**
     * 以单个字匹配，只要匹配到就带颜色
     *
     * @param content   内容
     * @param signWord  需要标记的词语
     * @param textColor 颜色资源id
     * @return 数据格式
     */
    private String singleWordMatch(String content, String signWord, int textColor) {
        String htmlContent = "";
        // For example, content "红色外套" with the word "外衣" wraps only "外", because each character of
        // the content is checked on its own against the word.
        int matchLength = content.length();
        for (int i = 0; i < matchLength; i++) {
            String temp = content.substring(i, i + 1);
            if (signWord.contains(temp)) {
                htmlContent += createHtmlContent(temp, temp, textColor);
            } else {
                htmlContent += temp;
            }
        }
        return htmlContent;
    }

    private void initView(List<LabelInfoBean> labelInfoBeans, int labelSize) {
        // Old labels are always removed first, so a null list leaves the layout empty without
        // replacing the stored list.
        removeAllViews();
        if (labelInfoBeans != null) {
            this.mLabelInfoBeans = labelInfoBeans;
            for (int i = 0; i < labelInfoBeans.size(); i++) {
                String mLabelName = labelInfoBeans.get(i).LabelName;
                // Labels with empty names are skipped, but i still counts them, so click positions
                // stay matched to indexes in the given list.
                if (!TextUtils.isEmpty(mLabelName)) {
                    MarginLayoutParams layoutParams = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    int length = mLabelName.length();
                    // A name longer than mLabelSize is cut. With the default 5, "ABCDEFG" becomes
                    // "ABCDE".
                    if (length > mLabelSize) {
                        mLabelName = mLabelName.substring(0, mLabelSize);
                    }
                    TextView textView;
                    // In recommend mode a recommended label is matched against its own name, so
                    // the whole name takes mSignColor.
                    if (mIsRecommendSign && labelInfoBeans.get(i).IsRecommend) {
                        textView = getTextViewItem(true, mIsSingleLine);
                        textView.setText(Html.fromHtml(matchWordToHtml(mLabelName, mLabelName, mSignColor)));
                    } else if (mIsShowAsHtml && !TextUtils.isEmpty(mSignWord)) {
                        String matchWord = matchWordToHtml(mLabelName, mSignWord, mSignColor);
                        // An unchanged string means no character matched, so the label falls back
                        // to the plain, unselected style.
                        if (!matchWord.equals(mLabelName)) {
                            textView = getTextViewItem(true, mIsSingleLine);
                            textView.setText(Html.fromHtml(matchWord));
                        } else {
                            textView = getTextViewItem(false, mIsSingleLine);
                            textView.setText(mLabelName);
                        }
                    } else {
                        textView = getTextViewItem(false, mIsSingleLine);
                        textView.setText(mLabelName);
                    }
                    if (mIsSingleLine) {
                        setMaxLines(1);
                        // Only the last label has no right margin, so the row does not end with a
                        // gap. The others are spaced by the px6 dimension.
                        if (i == labelInfoBeans.size() - 1) {
                            layoutParams.rightMargin = 0;
                        } else {
                            layoutParams.rightMargin = mContext.getResources().getDimensionPixelOffset(
                                    R.dimen.px6);
                        }
                    } else {
                        // Wrapped mode shows every row and puts a top and right margin on every label.
                        setMaxLines(Integer.MAX_VALUE);
                        layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px30);
                        layoutParams.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.px20);
                    }
                    // Copied into a final local so each click listener reports its own index
                    // rather than the loop's last value.
                    final int position = i;
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(position);
                            }
                        }
                    });
                    addView(textView, layoutParams);
                }
            }
        }
    }

    /**
     * isSelected chooses the highlighted style. isSingle chooses the small layout, whose
     * background is set in code, and otherwise picks between two separate layouts.
     */
    private TextView getTextViewItem(boolean isSelected, boolean isSingle) {
        TextView textView;
        int resource;
        if (isSingle) {
            resource = R.layout.platform_base_layout_label_small_textview;
            textView = (TextView) LayoutInflater.from(mContext).inflate(resource, null);
            // Padding is read before the background is changed so it can be put back afterwards.
            int bottom = textView.getPaddingBottom();
            int top = textView.getPaddingTop();
            int right = textView.getPaddingRight();
            int left = textView.getPaddingLeft();
            if (isSelected) {
                textView.setBackgroundResource(R.drawable.btn_blue_blue_bg_selector);
            } else {
                textView.setBackgroundResource(R.drawable.btn_bule_white_bg_selector);
            }
            // The white-frame flag replaces the background set just above, so selected labels also
            // show the white style in this mode.
            if (mIsWhiteFrame) {
                textView.setBackgroundResource(R.drawable.btn_bule_white_bg_selector);
            }
            // 设置背景会重置内边距，这里恢复原值
            textView.setPadding(left, top, right, bottom);
        } else {
            if (isSelected) {
                resource = R.layout.platform_base_layout_label_selected_textview;
            } else {
                resource = R.layout.platform_base_layout_label_textview;
            }
            textView = (TextView) LayoutInflater.from(mContext).inflate(resource, null);
        }
        return textView;
    }

    /**
     * Receives the index in the list given to setLabelData, including any skipped empty-name
     * labels.
     */
    public interface FlowOnItemClickListener {
        void onItemClick(int position);
    }


}
