/*
 * Wraps an inflated comment layout and exposes its text field through a text property and an
 * after-change hook.
 */
package com.galmetra.biz.community.ui.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.text.TextWatcher
import com.galmetra.biz.community.R

/**
 * The comment input: a text field and a send button.
 */
class CommentInputLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val input: EditText

    init {
        inflate(context, R.layout.biz_community_comment_input, this)
        // Looked up after inflating into this layout; the field is a val, so it must be set here.
        input = findViewById(R.id.etCommunityComment)
    }

    var editText: String
        get() = input.text.toString()
        set(value) {
            input.setText(value)
            // Moves the cursor to the end, so setting "abc" leaves it at 3.
            input.setSelection(value.length)
        }

    fun setAfterTextChangedListener(listener: (Editable?) -> Unit) {
        // Each call adds another watcher and keeps the earlier ones, so every registered listener
        // runs on each change.
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = listener(s)
        })
    }
}
