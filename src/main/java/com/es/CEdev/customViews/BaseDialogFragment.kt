/*
 * Base for dialogs built from one shared layout with a title, an optional description and one or
 * two buttons. Callers pack the texts with buildArguments, onCreate copies them into fields, and
 * onCreateDialog inflates the layout, fills it and hides the optional parts that were not
 * supplied. All user actions go to a single Listener: the non-highlighted button and cancel both
 * call start, the highlighted button calls stop, and each then dismisses. The dialog also
 * dismisses itself whenever the fragment pauses.
 */
package com.es.CEdev.customViews

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.api.Listener
import resources.IdRes
import app.resources.ViewIds

open class BaseDialogFragment : DialogFragment() {

    private lateinit var title: String
    private lateinit var description: String
    private lateinit var notHighlightedButtonText: String
    private lateinit var highlightedButtonText: String
    /**
     * These flags guard reads of the lateinit description and notHighlightedButtonText, which stay
     * uninitialised when their keys are absent; reading them unguarded would throw
     * UninitializedPropertyAccessException.
     */
    private var hasDescription: Boolean = false
    private var hasNotHighlightedAction: Boolean = false
    private var listener: Listener? = null

    private lateinit var titleView: TextView
    private lateinit var descriptionView: TextView
    private lateinit var notHighlightedButton: Button
    private lateinit var highlightedButton: Button
    /**
     * Null until onCreateDialog has filled the views, then holds the inflated layout for
     * subclasses.
     */
    protected var contentView: View? = null

    companion object {
        private const val KEY_TITLE = "dialog_title"
        private const val KEY_ACTION_NOT_HIGHLIGHTED = "dialog_action_not_highlighted"
        private const val KEY_ACTION_HIGHLIGHTED = "dialog_action_highlighted"
        private const val KEY_DESCRIPTION = "dialog_description"

        /**
         * The argument builder the dialogs name: this companion.
         */
        val argumentsBuilder: Companion
            get() = this

        /**
         * Null optionals are left out of the bundle because onCreate tests presence with
         * containsKey; e.g. buildArguments("Oops", highlightedButtonText = "OK") stores only the
         * title and highlighted keys, giving a one-button dialog with no description.
         */
        fun buildArguments(title: String,
                          description: String? = null,
                          notHighlightedButtonText: String? = null,
                          highlightedButtonText: String
        ): Bundle = Bundle().apply {
            putString(KEY_TITLE, title)
            putString(KEY_ACTION_HIGHLIGHTED, highlightedButtonText)
            description?.let {
                putString(KEY_DESCRIPTION, description)
            }
            notHighlightedButtonText?.let {
                putString(KEY_ACTION_NOT_HIGHLIGHTED, notHighlightedButtonText)
            }
        }
    }

    /**
     * The same as setListener, for callers outside the dialog class.
     */
    fun setClickListener(listener: Listener) = setListener(listener)

    protected fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * A back press or an outside tap is reported like the non-highlighted button, through start.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.start()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle, title or highlighted label throws here, before any view is built.
        arguments?.let { args ->
            hasDescription = args.containsKey(KEY_DESCRIPTION)
            hasNotHighlightedAction = args.containsKey(KEY_ACTION_NOT_HIGHLIGHTED)
            title = args.getString(KEY_TITLE)
                ?: throw IllegalArgumentException("$KEY_TITLE argument is null")
            highlightedButtonText = args.getString(KEY_ACTION_HIGHLIGHTED)
                ?: throw IllegalArgumentException("$KEY_ACTION_HIGHLIGHTED argument is null")
            if (hasDescription) {
                // The !! holds because the key is present and buildArguments only stores non-null
                // strings.
                description = args.getString(KEY_DESCRIPTION)!!
            }
            if (hasNotHighlightedAction) {
                notHighlightedButtonText = args.getString(KEY_ACTION_NOT_HIGHLIGHTED)!!
            }
        } ?: throw IllegalArgumentException("Argument object is null")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        val contentView = requireActivity().layoutInflater.inflate(ViewIds.DIALOG, null)
        titleView = contentView.findViewById(IdRes.PRIMARY_TEXT)
        descriptionView = contentView.findViewById(IdRes.SECONDARY_TEXT)
        // The non-highlighted text goes on RIGHT_ACTION and the highlighted text on LEFT_ACTION.
        notHighlightedButton = contentView.findViewById(IdRes.RIGHT_ACTION)
        highlightedButton = contentView.findViewById(IdRes.LEFT_ACTION)
        titleView.text = title
        highlightedButton.text = highlightedButtonText

        notHighlightedButton.setOnClickListener {
            listener?.start()
            dismiss()
        }

        highlightedButton.setOnClickListener {
            listener?.stop()
            dismiss()
        }

        // hasDescription is checked first so the lateinit is never read when unset; a blank
        // description such as "  " is hidden just like a missing one.
        if (hasDescription && !description.isBlank()) {
            descriptionView.text = description
            descriptionView.visibility = View.VISIBLE
        } else {
            descriptionView.visibility = View.GONE
        }

        if (hasNotHighlightedAction) {
            notHighlightedButton.text = notHighlightedButtonText
            notHighlightedButton.visibility = View.VISIBLE
        } else {
            // Without a second action the highlighted button only wraps its text
            highlightedButton.layoutParams = highlightedButton.layoutParams.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            notHighlightedButton.visibility = View.GONE
        }
        this.contentView = contentView
        return AlertDialog.Builder(activity).setView(contentView).create()
    }

    /**
     * Because of this, the dialog does not come back after the fragment pauses and resumes, for
     * example when the app goes to the background.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }
}
