/*
 * One parsed reward, holding its resolved value, its amount and its display name.
 */
package unnamed;

final class RewardEntry {
    Object value;
    long amount;
    String name;
}
