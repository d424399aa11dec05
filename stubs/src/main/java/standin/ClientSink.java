// Stand-in host driver, written for this project: where the server's sounds and particles go to the client.
package standin;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public interface ClientSink {
    void sound(ServerLevel level, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    void particles(ServerLevel level, ParticleOptions type, double x, double y, double z, int count);
}
