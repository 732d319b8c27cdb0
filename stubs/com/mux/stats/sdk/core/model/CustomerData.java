// Stand-in for Mux Data's CustomerData (video analytics service, not available here): the
// customer's video, player, view and custom data for one monitored player.
package com.mux.stats.sdk.core.model;

public class CustomerData {
    private CustomerVideoData customerVideoData = new CustomerVideoData();
    private CustomerPlayerData customerPlayerData = new CustomerPlayerData();
    private CustomerViewData customerViewData = new CustomerViewData();
    private CustomData customData = new CustomData();

    public CustomerVideoData getCustomerVideoData() {
        return customerVideoData;
    }

    public void setCustomerVideoData(CustomerVideoData customerVideoData) {
        this.customerVideoData = customerVideoData;
    }

    public CustomerPlayerData getCustomerPlayerData() {
        return customerPlayerData;
    }

    public void setCustomerPlayerData(CustomerPlayerData customerPlayerData) {
        this.customerPlayerData = customerPlayerData;
    }

    public CustomerViewData getCustomerViewData() {
        return customerViewData;
    }

    public void setCustomerViewData(CustomerViewData customerViewData) {
        this.customerViewData = customerViewData;
    }

    public CustomData getCustomData() {
        return customData;
    }

    public void setCustomData(CustomData customData) {
        this.customData = customData;
    }
}
