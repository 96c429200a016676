// Stand-in for the Udesk customer-service SDK (not served by any registry; the real one talks to
// Udesk's service): called when a text message in the chat is clicked.
package cn.udesk.callback;

public interface ITxtMessageWebonCliclk {
    void txtMsgOnclick(String content);
}
