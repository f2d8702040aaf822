// Stand-in for the "contact" object of a fabric.mod.json: its values as written.
package net.fabricmc.loader.api.metadata;

import java.util.Map;
import java.util.Optional;

public record ContactInformation(Map<String, String> asMap) {
    public Optional<String> get(String key) {
        return Optional.ofNullable(this.asMap.get(key));
    }
}
