package dk.velberel.bnet.repositories.genericform;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IGenericFormRepository {

    /**
     * Loads the form found at url; the result starts in the loading state.
     */
    LiveData<RequestResponseResource<GenericForm>> getGenericForm(String url);

    LiveData<RequestResponseResource<String>> getTestError(String url);

    /** Sends the sections as one multipart form; the result holds the server's reply text. */
    LiveData<RequestResponseResource<String>> postGenericForm(String url, List<MultipartSection> sections);
}
