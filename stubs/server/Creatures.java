package server;

import java.io.DataInputStream;
import java.io.IOException;

/** The stand-in's answers for issue 8, PC box, dex, catching, evolution, pet box, skills, training, potential. */
final class Creatures {
    /** Answers a request of this topic; false when the opcode is not one of its. */
    static boolean handle(World w, GameServer.Session s, int type, DataInputStream in) throws IOException {
        return false;
    }

    /** What a player entering a map is sent for this topic. */
    static void arrive(World w, GameServer.Session s) throws IOException {
    }
}
