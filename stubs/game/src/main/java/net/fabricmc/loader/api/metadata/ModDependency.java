// Stand-in for one entry of the "depends", "recommends", "suggests", "conflicts" or "breaks" object of a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public record ModDependency(Kind getKind, String getModId) {
    public enum Kind {
        DEPENDS, RECOMMENDS, SUGGESTS, CONFLICTS, BREAKS
    }
}
