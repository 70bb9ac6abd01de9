// Stand-in for the AppLovin MAX mediation adapter API (published only as an AAR): the parameters of an adapter's initialisation (none read here).
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
