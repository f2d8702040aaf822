// Stand-in for a mod version of the Fabric loader.
package net.fabricmc.loader.api;

public final class Version {
    private final String friendlyString;

    public Version(String friendlyString) {
        this.friendlyString = friendlyString;
    }

    public String getFriendlyString() {
        return this.friendlyString;
    }

    @Override
    public String toString() {
        return this.friendlyString;
    }
}
