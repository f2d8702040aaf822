// Stand-in for Fabric API's data generator: keeps the packs created.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public final class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        this.packs.add(pack);
        return pack;
    }

    /** Stand-in only: the packs created, in order. */
    public List<Pack> packs() {
        return this.packs;
    }

    /** A pack of generated data; the stand-in generates nothing into it. */
    public static final class Pack {
    }
}
