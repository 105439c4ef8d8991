/*
 * Read-only holder of the band user's profile. It keeps the birth date split into year, month and
 * day, gender and wrist as booleans, height, weight and stride lengths as ints, and the clock and
 * unit preferences. SyncManager.saveProfile writes each of these values as one line of the profile
 * file.
 */
package net.eldazo.sahara.heart.entity;

// The user profile the band is set up with.
public class Profile {

	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private boolean genderFemale;
	private int height;
	private int weight;
	private int walkLength;
	private int runLength;
	private boolean wristRight;
	private boolean time24Hour;
	private boolean imperialUnits;

	public int getBirthYear() {
		return birthYear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public boolean isGenderFemale() {
		return genderFemale;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public int getWalkLength() {
		return walkLength;
	}

	public int getRunLength() {
		return runLength;
	}

	public boolean isWristRight() {
		return wristRight;
	}

	public boolean isTime24Hour() {
		return time24Hour;
	}

	public boolean isImperialUnits() {
		return imperialUnits;
	}
}
