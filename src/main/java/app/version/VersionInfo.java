/*
 * Holds four version numbers, set directly or read from text by parse, and orders them through
 * compareTo from major to build. toString prints only the first three.
 */
package app.version;

/**
 * An app version "major.minor.patch[.build]", compared number by number.
 */
public class VersionInfo implements Comparable<VersionInfo> {
    public int majorVersion;
    public int minorVersion;
    public int patchVersion;
    public int buildVersion;

    public VersionInfo(int majorVersion, int minorVersion, int patchVersion, int buildVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.buildVersion = buildVersion;
    }

    /**
     * Reads the leading digits of each dot-separated part; missing or non-numeric parts count as 0,
     * so "3.10.0-beta" gives 3.10.0.0.
     */
    public static VersionInfo parse(String version) {
        int[] numbers = new int[4];
        String[] parts = version == null ? new String[0] : version.trim().split("\\.");
        // At most four parts are read: "1.2.3.4.5" ignores the 5, and "2.5" leaves patch and build
        // at 0.
        for (int i = 0; i < numbers.length && i < parts.length; i++) {
            int value = 0;
            String part = parts[i];
            // Digits add up until the first non-digit, so "10rc2" reads as 10.
            for (int c = 0; c < part.length() && Character.isDigit(part.charAt(c)); c++) {
                value = value * 10 + (part.charAt(c) - '0');
            }
            numbers[i] = value;
        }
        return new VersionInfo(numbers[0], numbers[1], numbers[2], numbers[3]);
    }

    @Override
    public int compareTo(VersionInfo other) {
        // Because the comparison is numeric, 3.10.0 is newer than 3.9.5, where a string compare
        // would say the opposite.
        if (majorVersion != other.majorVersion) {
            return Integer.compare(majorVersion, other.majorVersion);
        }
        if (minorVersion != other.minorVersion) {
            return Integer.compare(minorVersion, other.minorVersion);
        }
        if (patchVersion != other.patchVersion) {
            return Integer.compare(patchVersion, other.patchVersion);
        }
        return Integer.compare(buildVersion, other.buildVersion);
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion + "." + patchVersion;
    }
}
