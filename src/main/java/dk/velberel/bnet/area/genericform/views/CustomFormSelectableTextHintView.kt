/*
 * Builds a clickable form row from the form_selector_view layout, showing a header text and a hint
 * text next to an arrow image. Every constructor first inflates the layout and looks up its child
 * views, then the richer constructors fill in the header and hint and attach a click handler. When
 * the hint is empty, the model's placeholder text is shown as a greyed hint instead. In the
 * constructor that takes a model listener, a click hands the model to that listener, and a
 * read-only model gets no click handler at all.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomFormSelectableTextHintModel

class CustomFormSelectableTextHintView : RelativeLayout {
    var mTvButtonText: TextView? = null
        private set
    var mTvButtonHint: TextView? = null
        private set
    lateinit var mIvHintArrow: ImageView
    private var mLinearLayout: LinearLayout? = null
    var containerModel: CustomFormSelectableTextHintModel<*>? = null

    constructor(context: Context?) : super(context) {
        initViews()
    }

    private fun initViews() {
        // The layout is inflated into this view itself, so the findViewById lookups below only
        // succeed after this call.
        inflate(context, R.layout.form_selector_view, this)
        mTvButtonText = findViewById(R.id.textview_header_form_selector_view)
        mTvButtonHint = findViewById(R.id.textview_hint_form_selector_view)
        mIvHintArrow = findViewById(R.id.imageview_arrow_form_selector_view)
        mLinearLayout = findViewById(R.id.form_selector_view_vertical)
        setupUI()
    }

    private fun setButtonText(buttonText: String) {
        mTvButtonText!!.text = buttonText
    }

    fun setButtonHint(buttonHint: String?) {
        // TextUtils.isEmpty is true for both null and "", so either shows the placeholder as a
        // hint, while any existing text is left unchanged.
        if (TextUtils.isEmpty(buttonHint)) {
            mTvButtonHint?.hint = containerModel?.placeholderText
        } else {
            mTvButtonHint!!.text = buttonHint
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(
        context: Context?, buttonText: String,
        listener: OnClickListener?
    ) : super(context) {
        initViews()
        setButtonText(buttonText)
        setOnClickListener(listener)
    }

    constructor(
        context: Context?,
        containerModel: CustomFormSelectableTextHintModel<*>,
        listener: OnClickListener?
    ) : super(context) {
        initViews()
        val buttonText = containerModel.buttonText
        setButtonText(buttonText)
        setButtonHint(containerModel.buttonHint)
        setOnClickListener(listener)
    }

    constructor(
        context: Context?,
        containerModel: CustomFormSelectableTextHintModel<*>,
        listener: OnGetContainerModelListener
    ) : super(context) {
        initViews()
        // The model is stored before setButtonHint runs, because that method reads containerModel
        // to get the placeholder text.
        this.containerModel = containerModel
        val buttonText = containerModel.buttonText
        setButtonText(buttonText)
        setButtonHint(containerModel.buttonHint)
        // A read-only model gets no click listener, so tapping the row does nothing.
        if (!containerModel.isReadOnly) {
            setOnClickListener(object : OnClickListener {
                override fun onClick(view: View?) {
                    listener.onContainerModelGet(containerModel)
                }
            })
        }
    }

    fun setupUI() {}
}
