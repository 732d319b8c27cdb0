// Stand-in for the Zendesk Support SDK's Support singleton (help-desk service, not available here).
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private volatile Zendesk zendesk;

    /**
     * Only keeps the instance, while the SDK's own init also sets up Support.
     */
    public void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }
}
