/*
 * Declares two ways to obtain a ReportBuilder session: one takes no arguments, and one takes a
 * keys callback, report config, session params, app info provider, pending-command queue and
 * application properties.
 */
package app.ble;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

import java.util.List;
import java.util.Queue;

public interface SessionFactory {
    ReportBuilder createSession();

    ReportBuilder createSessionWithConfig(MobileKeysCallback keysCallback,
                                          ReportConfig config,
                                          SessionParams sessionParams,
                                          AppInfoProvider appInfoProvider,
                                          Queue<PendingCommand> commandQueue,
                                          List<? extends ApplicationProperty> properties);
}
