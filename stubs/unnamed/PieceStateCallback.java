// Stands in for kotlin.jvm.functions.Function3 as the piece-state callback (selected, contact, reading).
package unnamed;

public interface PieceStateCallback {
    Object invoke(Boolean selected, Boolean contact, Float reading);
}
