/*
 * An NR state detector that draws its values only from ServiceState. update() parses the NR state,
 * matches the bearer by running the regex matcher over the state's text, and reads the frequency
 * range. All three are cached in fields that the getters and toJson return. Signal strength
 * updates are ignored, so getLevel returns null and the extra JSON is empty.
 */
package com.raltatia;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import androidx.annotation.Nullable;

import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultNrStateDetector extends NrStateDetector {

  /**
   * These stay null until update() runs, and afterwards hold whatever the parser and matcher
   * returned.
   */
  public Integer nrState;
  public Integer nrFrequencyRange;
  public Integer nrBearer;

  public DefaultNrStateDetector(NrStateRegexMatcher matcher, ClockProvider clock, @Nullable CellularDataProvider cellularDataProvider) {
    super(matcher, clock, cellularDataProvider);
  }

  @Override public void update(ServiceState serviceState, String networkType) {
    nrState = parseNrState(serviceState, networkType);
    // Fails with NullPointerException if the base class left matcher null, before it is used
    // below.
    Objects.requireNonNull(matcher);
    // A null serviceState gives a null bearer instead of calling toString on null.
    nrBearer = serviceState == null ? null : matcher.match(serviceState.toString(), NrStateRegexMatcher.PATTERN);
    nrFrequencyRange = parseFrequencyRange(serviceState);
  }

  @Override public void updateSignalStrength(SignalStrength signalStrength) {

  }

  @Override public @Nullable Integer getNrState() {
    return nrState;
  }

  @Override public @Nullable Integer getNrFrequencyRange() {
    return nrFrequencyRange;
  }

  @Override public @Nullable Integer getNrBearer() {
    return nrBearer;
  }

  @Override public @Nullable Integer getLevel() {
    return null;
  }

  @Override public JSONObject toExtraJson() {
    return new JSONObject();
  }

  @Override public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      // JSONObject.put with a null value removes the key, so any field still null is simply absent
      // from the result.
      json.put("nrState", nrState);
      json.put("nrBearer", nrBearer);
      json.put("nrFrequencyRange", nrFrequencyRange);
    } catch (JSONException ignored) {
    }
    return json;
  }
}
