/*
 * Shows a grid of tag images; tapping one inserts that tag's text into a linked EditText, where
 * the text is drawn as its image. setupEmojiList must run once the content width is known: it
 * sizes the cells, builds the grid and adapter, and wires the tap and delete handlers. Adapter
 * positions put a header at 0, one cell per tag from 1 to the tag count, and a footer after that.
 * So the span lookup, the adapter and the click handler all shift tag indexes by one. Taps and
 * delete do nothing until an EditText is linked.
 */
package com.sollelia.view.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.RecyclerItemClickListener;
import util.AppUtils;
import util.TextTagUtils;
import com.sollelia.R;

public class SKImeEmojiView extends ConstraintLayout {
    private Context context;

    public SKImeEmojiView(Context context) {
        super(context);
        init(context);
    }

    public SKImeEmojiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.keyboard_layout_ime_emoji, this, true);
    }

    private View headerEmptyView;
    private EditText emojiEditText;

    /**
     * Position just past the last tag cell. With 20 tags the header is 0, the tags fill 1 to 20
     * and the footer sits at 21.
     */
    private int getFooterPosition() {
        return TextTagUtils.getTagCount(context) + 1;
    }

    /**
     * Created once and reused, so the 6 dp header spacer is always the same View.
     */
    private View getHeaderEmpty() {
        if (headerEmptyView == null) {
            headerEmptyView = new View(context);
            headerEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 6f)));
        }
        return headerEmptyView;
    }

    private int emojiSize, columnCount, emojiPadding;

    /**
     * Cell size, column count and padding are computed here and read later by the adapter when it
     * creates cells, so this must run before the list shows. Example: if dpToPx gives 92 for 46
     * dp, 32 for 16 dp and 60 for 30 dp, a 720 px width leaves 688 px. That gives 688 / 92 = 7
     * columns and (92 - 60) / 2 = 16 px padding per image. A width that leaves room for no cell
     * gives zero columns, which GridLayoutManager does not accept.
     */
    public void setupEmojiList(int contentWidth) {
        emojiSize = AppUtils.dpToPx(context, 46);
        int availableWidth = contentWidth - AppUtils.dpToPx(context, 16);
        columnCount = availableWidth / emojiSize;
        int imageSize = AppUtils.dpToPx(context, 30);
        emojiPadding = (emojiSize - imageSize) / 2;
        RecyclerView emojiRecycler = findViewById(R.id.emojiRecycler);
        GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The header and footer take a full row, so they act as top and bottom spacing; each tag
        // takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) return columnCount;
                else if (position >= getFooterPosition()) return columnCount;
                else return 1;
            }
        });
        emojiRecycler.setLayoutManager(layoutManager);
        EmojiAdapter emojiAdapter = new EmojiAdapter();
        emojiRecycler.setAdapter(emojiAdapter);
        View deleteButton = findViewById(R.id.deleteButton);

        // emoji click
        emojiRecycler.addOnItemTouchListener(new RecyclerItemClickListener(context, emojiRecycler, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Only tag cells react, and position - 1 turns the grid position into a tag index.
                if (position > 0 && position < getFooterPosition()) {
                    int index = position - 1;
                    if (emojiEditText != null) {
                        String emojiText = TextTagUtils.getTagText(context, index);
                        // The ImageSpan covers the whole tag text, so the text stays in the
                        // Editable but is drawn as a 24 dp image on the line's bottom.
                        SpannableString ss = new SpannableString(emojiText);

                        Drawable drawable = ContextCompat.getDrawable(context, TextTagUtils.getTagResId(context, index));
                        drawable.setBounds(0, 0, AppUtils.dpToPx(context, 24), AppUtils.dpToPx(context, 24));
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

                        ss.setSpan(span, 0, emojiText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Inserts at the start of the selection, so any selected range is kept
                        // rather than replaced.
                        int cursorPosition = emojiEditText.getSelectionStart();
                        Editable currentText = emojiEditText.getText();
                        currentText.insert(cursorPosition, ss);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

        }));

        // Sends a delete key-down so the EditText's own key handling removes the text.
        deleteButton.setOnClickListener(v -> {
            if (emojiEditText != null) {
                KeyEvent deleteKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                emojiEditText.dispatchKeyEvent(deleteKeyDown);
            }
        });
    }

    /**
     * Until this is called, taps and delete are ignored; passing null disconnects them again.
     */
    public void setEmojiMatchEditText(EditText editText) {
        this.emojiEditText = editText;
    }

    public void setOnImeEmojiListener(EmojiListener onImeEmojiListener) {
    }

    class EmojiAdapter extends RecyclerView.Adapter {
        final int TYPE_EMOJI = 0,
                TYPE_FOOTER = 1,
                TYPE_HEADER = 2;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                View footer = new View(context);
                footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 64)));
                return new FooterViewHolder(footer);
            } else if (viewType == TYPE_HEADER) {
                return new HeaderViewHolder(getHeaderEmpty());
            } else if (viewType == TYPE_EMOJI) {
                ImageView emojiImage = new ImageView(context);
                // Width comes from the grid column. The height equals emojiSize, and the padding
                // centres a 30 dp image; both values are set by setupEmojiList.
                emojiImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiSize));
                emojiImage.setPadding(emojiPadding, emojiPadding, emojiPadding, emojiPadding);
                return new EmojiViewHolder(emojiImage);
            } else return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Only tag cells need binding; the header and footer never change.
            if (holder instanceof EmojiViewHolder) {
                EmojiViewHolder emojiHolder = (EmojiViewHolder) holder;
                emojiHolder.imageView.setImageResource(TextTagUtils.getTagResId(context, position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Tag count plus one header and one footer; with no tags the list holds just those
            // two.
            return TextTagUtils.getTagCount(context) + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return TYPE_HEADER;
            else if (position >= getFooterPosition()) return TYPE_FOOTER;
            else return TYPE_EMOJI;
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public EmojiViewHolder(@NonNull ImageView itemView) {
                super(itemView);
                imageView = itemView;
            }
        }
    }

    public interface EmojiListener {
    }
}
