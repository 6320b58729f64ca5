/*
 * Lists mobile keys by opening an admin session through SeosSessionManager, running a list command
 * on it and wrapping each returned Oid and Metadata pair as a MobileKey. listAllKeys and
 * listActiveKeys differ only in the flag passed to that command. Once a session has been opened,
 * it is closed on every exit path. Failures while running the command are rewrapped as library
 * exceptions.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class KeyLister {

    private final SeosSessionManager provider;

    public KeyLister(SeosSessionManager provider) {
        this.provider = provider;
    }

    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> metadataMap) {
        // The list follows the map's entry iteration order, and an empty map gives an empty list.
        List<MobileKey> mobileKeys = new LinkedList<>();

        for (Map.Entry<Oid, Metadata> entry : metadataMap.entrySet()) {
            Oid oid = entry.getKey();
            Metadata metadata = entry.getValue();
            MobileKey mobileKey = new MobileKey(oid, metadata);
            mobileKeys.add(mobileKey);
        }
        return mobileKeys;
    }

    private List<MobileKey> listKeys(boolean listAll) throws SessionException {
        // session starts as null so the finally block can tell whether establishSession returned.
        // If that call throws, nothing is closed and its exception propagates.
        Session session = null;
        try {
            session = provider.establishSession(MobileKeys.ADMIN_SESSION_PARAMS);
            Map<Oid, Metadata> metadataMap = fetchKeyMap(session, listAll);
            return toMobileKeys(metadataMap);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    private Map<Oid, Metadata> fetchKeyMap(Session session, boolean listAll) {
        try {
            // The first listAdf argument is fixed to true. The second is the caller's listAll
            // flag.
            CommandResult result = session.execute(Commands.listAdf(true, listAll));

            String cbcUnused2 = StringDecoder.decodeA("", 'º', 'Q', '\1');
            // The result is checked before responseData is read. Anything thrown here is handled
            // by the catch blocks below.
            CommandResultChecker.checkResult(result, cbcUnused2);


            // If responseData is not a Map at all, the ClassCastException is caught below and
            // wrapped as an UNKNOWN_ERROR ApiException.
            @SuppressWarnings("unchecked")
            Map<Oid, Metadata> output = (Map<Oid, Metadata>) result.responseData();
            return output;

        } catch (SeosException e) {

            String cbcUnused3 = StringDecoder.decodeA("", '9', 'é', '\0');
            // SeosException is caught ahead of the general Exception handler, so it becomes a
            // SecureElementException with its cause attached. Any other Exception becomes an
            // ApiException.
            throw new SecureElementException(cbcUnused3, e);
        } catch (Exception e) {

            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    public List<MobileKey> listAllKeys() throws SessionException {
        return listKeys(true);
    }

    public List<MobileKey> listActiveKeys() throws SessionException {
        return listKeys(false);
    }

}
