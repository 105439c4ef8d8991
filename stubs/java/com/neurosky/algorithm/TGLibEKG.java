// Stand-in for the NeuroSky EKG algorithm library (not obtainable): only the members the app calls.
package com.neurosky.algorithm;

public class TGLibEKG {

	public TGLibEKG(int value) {
	}

	public String getVersion() {
		return "sim-1.0";
	}
}
