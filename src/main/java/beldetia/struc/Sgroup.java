package beldetia.struc;

import beldetia.struc.graphics.MBracket;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of atoms of a molecule, and the brackets drawn around it.
 */
public class Sgroup {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MBracket> brackets = new ArrayList<>();

    /**
     * @return the atom's index in the group, or -1 when it is not in it
     */
    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public void addBracket(MBracket bracket) {
        brackets.add(bracket);
    }

    /**
     * @return whether this very bracket belongs to the group
     */
    public boolean hasBracket(MBracket bracket) {
        return brackets.stream().anyMatch(b -> b == bracket);
    }
}
