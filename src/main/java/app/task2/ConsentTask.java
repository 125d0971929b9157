/*
 * Runs one consent-related action on the owner's MeasurementManager, and the constructor's integer
 * picks which one. Every branch first calls ensureInitialized on the manager. Kinds 1 and 2 also
 * check that they are on the worker thread and that the manager is configured before they touch
 * the request. Kind 2 parses and stores new consent settings, and it re-applies the request only
 * when those settings changed.
 */
package app.task2;

import d3.v_2;

public final class ConsentTask implements Runnable {
    /**
     * Chooses the branch in run: 0, 1 and 2 each have their own branch, and any other value falls
     * to the default, which calls handleRequest.
     */
    public final int kind;
    public final MeasurementOwner owner;
    public final ConsentRequest request;

    public ConsentTask(MeasurementOwner owner, ConsentRequest consent, int i) {
        this.kind = i;
        this.owner = owner;
        this.request = consent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MeasurementManager manager = this.owner.manager;
                manager.ensureInitialized();
                manager.applyRequest(this.request);
                return;
            case 1:
                MeasurementManager manager2 = this.owner.manager;
                manager2.ensureInitialized();
                manager2.taskRunner().checkOnWorkerThread();
                manager2.ensureConfigured();
                ConsentRequest consent = this.request;
                v_2.d(consent.packageName);
                manager2.storeRequest(consent);
                return;
            case 2:
                MeasurementManager manager3 = this.owner.manager;
                manager3.ensureInitialized();
                manager3.taskRunner().checkOnWorkerThread();
                manager3.ensureConfigured();
                ConsentRequest consent2 = this.request;
                v_2.d(consent2.packageName);
                ConsentSettings settings = ConsentSettings.parse(consent2.consent);
                String str = consent2.packageName;
                // The old settings are read before storeSettings below, because the change check
                // at the end compares the new settings with the ones stored before this request.
                ConsentSettings readSettings = manager3.readSettings(str);
                manager3.getLogger().info.log("Setting consent, package, consent", str, settings);
                manager3.storeSettings(str, settings);
                // Only the consent types present in the newly parsed settings are compared. If
                // changedSince reports no difference, the call has still logged and stored the
                // settings but does not re-apply the request.
                if (settings.changedSince(readSettings, (ConsentType[]) settings.entries.keySet().toArray(new ConsentType[0]))) {
                    manager3.applyRequest(consent2);
                    return;
                }
                return;
            default:
                MeasurementManager manager4 = this.owner.manager;
                manager4.ensureInitialized();
                manager4.handleRequest(this.request);
                return;
        }
    }
}
