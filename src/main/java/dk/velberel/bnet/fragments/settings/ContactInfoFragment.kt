package dk.velberel.bnet.fragments.settings

import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.models.profile.Profile
import java.util.HashMap

class ContactInfoFragment : GenericFormFragment() {


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new contact info form fragment.
         */
        @JvmStatic
        fun newInstance(successMessage: String): GenericFormFragment {
            // The same parameter map formats both the form fetch URL and the submit URL, so both
            // target the current profile's id.
            val urlParams: HashMap<String, String?> = HashMap()
            urlParams[UrlHandler.FormatTypes.ProxyObjectId.name] = Profile.getInstance().id.toString()
            val postUrl: String = UrlHandler.Links.SEND_CONTACT_INFO_FORM.getFormattedUrl(urlParams)
            // The form carries no media type and ends with a null final argument; the caller's
            // success message is passed through.
            return GenericFormFragment.newInstance(
                    UrlHandler.Links.GET_CONTACT_INFO_FORM.getFormattedUrl(urlParams),
                    postUrl,
                    NemBornMediaType.None, false, successMessage, null)

        }
    }
}
