// Stand-in for the Minecraft/NeoForge host API, written for this project.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTab {
    private final DisplayItemsGenerator displayItems;

    private CreativeModeTab(Builder builder) {
        this.displayItems = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Runs the tab's own generator into output (the stand-in loader calls this). */
    public void buildContents(Output output) {
        // The parameters passed are empty in this stub, whereas Minecraft passes feature flags,
        // operator-item permission and a registry lookup.
        displayItems.accept(new ItemDisplayParameters(), output);
    }

    public static final class Builder {
        private DisplayItemsGenerator displayItems = (parameters, output) -> { };

        /**
         * The title is dropped here, and so is the icon below, unlike Minecraft, which keeps both.
         */
        public Builder title(Component title) {
            return this;
        }

        /** Tab order is not modelled here. */
        @SafeVarargs
        public final Builder withTabsBefore(ResourceKey<CreativeModeTab>... tabs) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void accept(ItemLike item);
    }

    public static final class ItemDisplayParameters {
    }
}
