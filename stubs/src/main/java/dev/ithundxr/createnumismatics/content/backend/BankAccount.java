// Stand-in for Create: Numismatics' bank account: a balance in spurs; deduct refuses (changing nothing) when funds are short.
package dev.ithundxr.createnumismatics.content.backend;

import java.util.UUID;

public final class BankAccount {
    public enum Type { PLAYER }

    private final UUID id;
    private final Type type;
    private int balance;
    private final Runnable onChange;

    public BankAccount(UUID id, Type type, int balance, Runnable onChange) {
        this.id = id;
        this.type = type;
        this.balance = Math.max(0, balance);
        this.onChange = onChange;
    }

    public UUID getId() { return id; }
    public Type getType() { return type; }
    public int getBalance() { return balance; }

    /** Takes {@code amount} spurs; without force, a short balance refuses and nothing changes. */
    public boolean deduct(int amount, boolean force) {
        if (amount < 0) return false;
        if (!force && balance < amount) return false;
        balance = Math.max(0, balance - amount);
        onChange.run();
        return true;
    }

    public void deposit(int amount) {
        if (amount <= 0) return;
        balance = (int) Math.min(Integer.MAX_VALUE, (long) balance + amount);
        onChange.run();
    }

    /** For the host's setup verb. */
    public void setBalance(int amount) {
        balance = Math.max(0, amount);
        onChange.run();
    }
}
