/*
 * Shows stored messages as single TextViews and leaves ListAdapter to work out which rows changed
 * when a new list is submitted. A row's side and colour depend only on whether the sender is USER;
 * any other sender is drawn as the assistant.
 */
package com.qualadex.android.assistant

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.qualadex.android.R

/**
 * The chat list: the user's messages on the right, the assistant's on the left, each in its own
 * colour.
 */
class MessageAdapter : ListAdapter<MessageData, MessageAdapter.ViewHolder>(DIFF) {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * The layout's root must be a TextView or the cast fails. It is not attached here, because
         * RecyclerView adds the row itself.
         */
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.assistant_message_item, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = getItem(position)
        val isUser = message.user == MessageData.User.USER
        holder.textView.text = message.content
        holder.textView.gravity = if (isUser) Gravity.END else Gravity.START
        holder.textView.setBackgroundColor(ContextCompat.getColor(holder.textView.context,
            if (isUser) R.color.assistant_user_message else R.color.assistant_message))
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MessageData>() {
            // Rows are matched by id, so an edited message keeps its place. Its contents are then
            // compared with MessageData's equals to decide whether to rebind it.
            override fun areItemsTheSame(oldItem: MessageData, newItem: MessageData) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: MessageData, newItem: MessageData) = oldItem == newItem
        }
    }
}
