/*
 * Turns settings and calls from the host into analytics actions. The constructor reads
 * per-provider settings from its argument and builds a tracker JSON object for each provider
 * section present. It registers each one with the configuration, saves it as a property, and
 * passes the whole list to the configuration. The static SendEvent and SetEnable overloads accept
 * JSON text or an argument object and funnel into the two handler-taking versions. Those versions
 * always finish through complete, which passes an empty result and the error to a completion
 * handler and returns the same error. When no handler is given, one is created that reports to
 * delegate under the matching API id.
 */
package com.daldavel.module;

import android.content.Intent;
import android.util.Log;

import com.galvivo.analytics.AnalyticsImpl;
import com.galvivo.base.Property;
import com.galvivo.configuration.ConfigurationImpl;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds only the market and pid values; all tracking calls are static and share no
 * instance state.
 */
public class C2SModuleTracker extends C2SModule {
    private static String TAG               = "C2STracking";
	private static String TRACKING_UPDATE_CHECK = "trackingupdateeventcheck";

	/**
	 * Both fields start as null and 0 and change only through their setters.
	 */
	private String pid = null;
	private int currentMarket = 0;

    /**
     * Tracker configuration happens once, at construction; a null argument still reaches
     * setTrackingArg and results in an empty tracker list being passed to the configuration.
     */
    public C2SModuleTracker(C2SModuleArgument argument) {
        Log.d(TAG, "C2SModuleTracker create.");

		setTrackingArg(argument);
    }

	/**
	 * A null or empty string skips parsing and leads to an empty argument, which fails later with
	 * the missing event-name error. A parse failure returns InvalidJsonFormat directly, without
	 * invoking any handler or the delegate.
	 */
	public static C2SModuleError SendEvent(String arg) {
		C2SModuleArgument argument = null;
		if (arg != null && arg.isEmpty() == false) {
			try {
				argument = (C2SModuleArgument) gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SendEvent(argument, null);
	}

	/**
	 * An empty string gives an empty argument, so this returns the missing module-name error
	 * through the delegate; bad JSON returns InvalidJsonFormat without any callback.
	 */
	public static C2SModuleError SetEnable(String arg) {
		C2SModuleArgument argument = null;
		if (arg != null && arg.isEmpty() == false) {
			try {
				argument = (C2SModuleArgument) gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
        return SetEnable(argument, null);
	}

    private void setTrackingArg(C2SModuleArgument argument) {
        // Tracking Settings
        JSONObject tracker = new JSONObject();
        JSONArray trackers = new JSONArray();

        try {
            // Each slot stays null unless its section is present, so the list is always built in a
            // fixed order regardless of key order in the input.
            JSONObject singularTrack = null;
            JSONObject adjustTrack = null;
            JSONObject partytrackTrack = null;

            if (argument != null) {
                JSONObject js = argument.toJSONObject();

                // Example: a first section of {"apiKey":"a","Matching":{"Purchase":"p"}} becomes
                // {"@name":…,"@id":"a","events":{"event":[{"@name":"Purchase","@value":"p"}]}}.
                if (js.has("Singular")) {
                    singularTrack = tracker = new JSONObject();
                    tracker.put("@name", "Singular");
                    // If a section or its Matching value is not a JSON object, optJSONObject
                    // returns null and the following has call throws. The catch below then skips
                    // every registration, including setTrackers.
                    if (js.optJSONObject("Singular").has("apiKey")) {
                        tracker.put("@id", js.optJSONObject("Singular").optString("apiKey"));
                    }
                    if (js.optJSONObject("Singular").has("secretKey")) {
                        tracker.put("@key", js.optJSONObject("Singular").optString("secretKey"));
                    }
                    if (js.optJSONObject("Singular").has("Matching")) {
                        // Entries are appended in the fixed order Update, Purchase,
                        // TutorialComplete, and absent keys are left out. An empty Matching object
                        // still yields an empty "event" array.
                        JSONObject events = new JSONObject();
                        JSONArray event = new JSONArray();
                        JSONObject e = null;
                        if (js.optJSONObject("Singular").optJSONObject("Matching").has("Update")) {
                            e = new JSONObject();
                            e.put("@name", "Update");
                            e.put("@value", js.optJSONObject("Singular").optJSONObject("Matching").optString("Update"));
                            event.put(e);
                        }
                        if (js.optJSONObject("Singular").optJSONObject("Matching").has("Purchase")) {
                            e = new JSONObject();
                            e.put("@name", "Purchase");
                            e.put("@value", js.optJSONObject("Singular").optJSONObject("Matching").optString("Purchase"));
                            event.put(e);
                        }
                        if (js.optJSONObject("Singular").optJSONObject("Matching").has("TutorialComplete")) {
                            e = new JSONObject();
                            e.put("@name", "TutorialComplete");
                            e.put("@value", js.optJSONObject("Singular").optJSONObject("Matching").optString("TutorialComplete"));
                            event.put(e);
                        }
                        events.put("event", event);

                        tracker.put("events", events);
                    }
                }
                // This section maps only appToken, to "@key", and sets no "@id".
                if (js.has("Adjust")) {
                    adjustTrack = tracker = new JSONObject();
                    tracker.put("@name", "Adjust");
                    if (js.optJSONObject("Adjust").has("appToken")) {
                        tracker.put("@key", js.optJSONObject("Adjust").optString("appToken"));
                    }

                    if (js.optJSONObject("Adjust").has("Matching")) {
                        JSONObject events = new JSONObject();
                        JSONArray event = new JSONArray();
                        JSONObject e = null;
                        if (js.optJSONObject("Adjust").optJSONObject("Matching").has("Update")) {
                            e = new JSONObject();
                            e.put("@name", "Update");
                            e.put("@value", js.optJSONObject("Adjust").optJSONObject("Matching").optString("Update"));
                            event.put(e);
                        }
                        if (js.optJSONObject("Adjust").optJSONObject("Matching").has("Purchase")) {
                            e = new JSONObject();
                            e.put("@name", "Purchase");
                            e.put("@value", js.optJSONObject("Adjust").optJSONObject("Matching").optString("Purchase"));
                            event.put(e);
                        }
                        if (js.optJSONObject("Adjust").optJSONObject("Matching").has("TutorialComplete")) {
                            e = new JSONObject();
                            e.put("@name", "TutorialComplete");
                            e.put("@value", js.optJSONObject("Adjust").optJSONObject("Matching").optString("TutorialComplete"));
                            event.put(e);
                        }
                        events.put("event", event);

                        tracker.put("events", events);
                    }
                }
                // Unlike the other two sections, this one accepts no Update entry; only Purchase
                // and TutorialComplete are read from Matching.
                if (js.has("Partytrack")) {
                    partytrackTrack = tracker = new JSONObject();
                    tracker.put("@name", "Partytrack");
                    if (js.optJSONObject("Partytrack").has("appID")) {
                        tracker.put("@id", js.optJSONObject("Partytrack").optString("appID"));
                    }
                    if (js.optJSONObject("Partytrack").has("appKey")) {
                        tracker.put("@key", js.optJSONObject("Partytrack").optString("appKey"));
                    }
                    if (js.optJSONObject("Partytrack").has("Matching")) {
                        JSONObject events = new JSONObject();
                        JSONArray event = new JSONArray();
                        JSONObject e = null;
                        if (js.optJSONObject("Partytrack").optJSONObject("Matching").has("Purchase")) {
                            e = new JSONObject();
                            e.put("@name", "Purchase");
                            e.put("@value", js.optJSONObject("Partytrack").optJSONObject("Matching").optString("Purchase"));
                            event.put(e);
                        }
                        if (js.optJSONObject("Partytrack").optJSONObject("Matching").has("TutorialComplete")) {
                            e = new JSONObject();
                            e.put("@name", "TutorialComplete");
                            e.put("@value", js.optJSONObject("Partytrack").optJSONObject("Matching").optString("TutorialComplete"));
                            event.put(e);
                        }
                        events.put("event", event);

                        tracker.put("events", events);
                    }
                }
            }

            // Each built tracker is used three ways: appended to the list, registered under its
            // provider name, and saved as a JSON string property.
            if (singularTrack != null) {
                trackers.put(singularTrack);
                ConfigurationImpl.INSTANCE.setProvidersWithTracker("Singular", singularTrack.toString());
                Property.Companion.getINSTANCE().setValue("trackerSDKV1Singular", singularTrack.toString(), Property.PropertySaveOption.SaveEmptyString);
            }
            if (adjustTrack != null) {
                trackers.put(adjustTrack);
                ConfigurationImpl.INSTANCE.setProvidersWithTracker("Adjust", adjustTrack.toString());
                Property.Companion.getINSTANCE().setValue("trackerSDKV1Adjust", adjustTrack.toString(), Property.PropertySaveOption.SaveEmptyString);
            }
            if (partytrackTrack != null) {
                trackers.put(partytrackTrack);
                ConfigurationImpl.INSTANCE.setProvidersWithTracker("PartyTrack", partytrackTrack.toString());
                Property.Companion.getINSTANCE().setValue("trackerSDKV1PartyTrack", partytrackTrack.toString(), Property.PropertySaveOption.SaveEmptyString);
            }

            // Runs even when no section was present, passing an empty array.
            ConfigurationImpl.INSTANCE.setTrackers(trackers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public int getCurrentMarket() {
		return currentMarket;
	}

	public String getItemPid() {
		return pid;
	}

	public void setCurrentMarket(int currentMarket) {
		this.currentMarket = currentMarket;
	}

	public void setItemPid(String pid) {
		this.pid = pid;
	}

	/**
	 * Same parsing rules as the single-argument string overload, except a caller-supplied handler
	 * receives the result.
	 */
	public static C2SModuleError SendEvent(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument argument = null;
		if (arg != null && arg.isEmpty() == false) {
			try {
				argument = (C2SModuleArgument) gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SendEvent(argument, handler);
	}

	public static C2SModuleError SetEnable(String arg, C2SModuleCompletionHandler handler) {
		C2SModuleArgument argument = null;
		if (arg != null && arg.isEmpty() == false) {
			try {
				argument = (C2SModuleArgument) gson.fromJson(arg, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		}
		return SetEnable(argument, handler);
	}

	public static C2SModuleError SendEvent(C2SModuleArgument arg) {
		return SendEvent(arg, null);
	}

	public static C2SModuleError SetEnable(C2SModuleArgument arg) {
		return SetEnable(arg, null);
	}

	/**
	 * Core send path. It requires an "event" name and sends either a plain event or, when
	 * "revenue" is present, a revenue event built from its fields.
	 */
	public static C2SModuleError SendEvent(C2SModuleArgument argument, C2SModuleCompletionHandler callbackHandler) {
		if (argument == null) {
			argument = new C2SModuleArgument();
		}
		// The default handler forwards every outcome to delegate tagged as TrackingSendEvent, so
		// callers without a handler still get a result.
		if (callbackHandler == null) {
			callbackHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument res, C2SModuleError nativeError) {
					delegate.C2SModuleResult(C2SModuleApi.TrackingSendEvent, res, nativeError);
				}
			};
		}

		// parsing
		String eventName = argument.getString("event");
		// Reported through the handler as InvalidArg; nothing is sent.
		if (eventName == null) {
			return complete(callbackHandler, new C2SModuleError("Tracking event name is missing", C2SModuleError.Code.InvalidArg));
		}

		Object revenue = argument.getObject("revenue");
		if (revenue == null) {
			AnalyticsImpl.INSTANCE.sendEvent(eventName);
		} else {
			try {
				// The revenue value must itself be an argument object. Any other type makes the
				// cast throw, which ends in the missing-revenue error.
				JSONObject jsonRevenue = ((C2SModuleArgument) argument.getObject("revenue")).toJSONObject();

                AnalyticsImpl.AnalyticsRevenue revenueArg = new AnalyticsImpl.AnalyticsRevenue();
                // getString and getInt throw when a key is absent, so title, description,
                // itemCount, currency and price are all required.
                revenueArg.setTitle(jsonRevenue.getString("title"));
                revenueArg.setDescription(jsonRevenue.getString("description"));
                revenueArg.setItemCount(jsonRevenue.getInt("itemCount"));
                revenueArg.setCurrency(jsonRevenue.getString("currency"));
                revenueArg.setPrice(jsonRevenue.getString("price"));
                // isNull is true both for a missing key and for an explicit JSON null, so
                // transactionId is optional in either form.
                if (!jsonRevenue.isNull("transactionId")) {
                    String transactionId = jsonRevenue.getString("transactionId");
                    revenueArg.setRefId(transactionId);
                }

                // Sent only after every field has been read, so a bad field never produces a
                // partial revenue event.
                AnalyticsImpl.INSTANCE.sendRevenueEvent(revenueArg);
			} catch (Exception e) {
				// Every failure while reading revenue maps to this single error, whatever the
				// actual cause.
				return complete(callbackHandler, new C2SModuleError("Tracking revenue info is missing", C2SModuleError.Code.InvalidArg));
			}
		}
		// A no-argument C2SModuleError is what both the handler and the caller receive when the
		// event was sent.
		return complete(callbackHandler, new C2SModuleError());
	}

	/**
	 * The handler always gets a fresh empty argument rather than the input. It also gets the same
	 * error object the method returns, so the callback and the return value always agree.
	 */
	private static C2SModuleError complete(C2SModuleCompletionHandler handler, C2SModuleError error) {
		handler.onComplete(new C2SModuleArgument(), error);
		return error;
	}
	/**
	 * Treats every key in the argument as a provider name and its value as that provider's on or
	 * off flag.
	 */
	public static C2SModuleError SetEnable(C2SModuleArgument argument, C2SModuleCompletionHandler callbackHandler) {
		if (argument == null) {
			argument = new C2SModuleArgument();
		}
		if (callbackHandler == null) {
			// The default handler reports to delegate tagged as TrackingSetEnable.
			callbackHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument res, C2SModuleError nativeError) {
					delegate.C2SModuleResult(C2SModuleApi.TrackingSetEnable, res, nativeError);
				}
			};
		}
		// With no keys there is nothing to switch, so this fails with InvalidArg before touching
		// any provider.
		if (argument.keySet().size() == 0) {
			return complete(callbackHandler, new C2SModuleError("Tracking module name is missing.", C2SModuleError.Code.InvalidArg));
		}

		// Example: {"A":true,"B":false} calls setEnableProvider("A", true) then
		// setEnableProvider("B", false), following the key set's iteration order.
		for (String key : argument.keySet()) {
			boolean enable = argument.getBoolean(key);

			AnalyticsImpl.INSTANCE.setEnableProvider(key, enable);
		}
		return complete(callbackHandler, new C2SModuleError());
	}

	/**
	 * The lifecycle hooks below are all empty; this module reacts to no activity events.
	 */
	@Override
	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroyInternal() {
	}

	@Override
	public void onNewIntentInternal(Intent intent) {
	}

	@Override
	public void onPauseInternal() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	/**
	 * Does nothing, leaving pid, market and any registered trackers as they are.
	 */
	public void reset() {
	}

	@Override
	public void onResumeInternal() {
	}

	@Override
	public void onRestartInternal() {
	}

	@Override
	public void onStartInternal() {
	}

	@Override
	public void onStopInternal() {
	}

	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus) {
	}
}
