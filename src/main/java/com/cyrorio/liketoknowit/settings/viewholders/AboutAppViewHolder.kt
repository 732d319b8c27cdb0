package com.cyrorio.liketoknowit.settings.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.AbstractViewHolder
import com.cyrorio.liketoknowit.app.ViewHolderCreator
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.databinding.AboutAppListItemBinding
import com.cyrorio.liketoknowit.settings.AccountSettings
import com.cyrorio.liketoknowit.utilities.ShareUtilities
import com.cyrorio.liketoknowit.utilities.ToastFactory
import java.util.Calendar
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AboutAppViewHolder private constructor(private val viewBinding: ViewBinding) : AbstractViewHolder<AboutAppViewHolder.Item>(viewBinding.root), KoinComponent {

    /** Set by the older view binding (AboutAppViewHolder_ViewBinding). */
    @JvmField var mTitleField: TextView? = null
    @JvmField var mDescriptionField: TextView? = null

    constructor(inflater: LayoutInflater, parent: ViewGroup) : this(AboutAppListItemBinding.inflate(inflater, parent, false))

    override fun bind(item: Item?, context: Context) {
        binding.titleField.text = informationAboutApp
        binding.descriptionField.text = versionOfApp
        if(item != null) {
            if(item.isPublisher)
                binding.aboutAppList.setBackgroundColor(ContextCompat.getColor(context, R.color.runway_base_white))
        }

        // Long press copies app, user and push registration info to the clipboard
        binding.root.setOnLongClickListener{
            // If User.currentUser is null, the string template writes the text null after u:
            // instead of failing.
            val debugInfo = "${informationAboutApp}\n\n\n$versionOfApp\nu:${User.currentUser?.userId}\np:${RsBrazeManager.getPushMessageRegistrationId()}"
            ShareUtilities.copyTextToClipboard(debugInfo, context)
            toastFactory.showMessage(R.string.copied)
            // Returning true marks the long press as consumed, so no ordinary click follows it.
            true
        }
    }

    class Item(
        val accountSettings: AccountSettings?,
        val isPublisher: Boolean = false
    )

    class Creator : ViewHolderCreator<Item> {
        override fun create(inflater: LayoutInflater, parent: ViewGroup): AboutAppViewHolder {
            return AboutAppViewHolder(inflater, parent)
        }
    }

    private val toastFactory: ToastFactory by inject()
    /**
     * This unchecked cast holds because every instance is built from
     * AboutAppListItemBinding.inflate through the secondary constructor.
     */
    val binding: AboutAppListItemBinding
        get() = viewBinding as AboutAppListItemBinding

    private val informationAboutApp: String
        get() {
            val copyright = context.getString(R.string.copyright)
            val calendar = Calendar.getInstance().get(Calendar.YEAR)
            val cyroRio = context.getString(R.string.cyroRio)
            val allRightReserved = context.getString(R.string.all_rights_reserved)
            return "$copyright $calendar $cyroRio | $allRightReserved"
        }

    private val versionOfApp: String
        get() {
            return "com.cyrorio.liketoknowit v6.14.0.16452"
        }

}
