// Stands in for kotlin.jvm.functions.Function3 as the piece-state callback (held, lifting, block size).
package unnamed;

public interface PieceStateCallback {
    Object invoke(Object held, Object lifting, Object blockMm);
}
