// Stand-in for the Zendesk SDK's Identity (help-desk service, not available here).
package zendesk.core;

public interface Identity {
}
