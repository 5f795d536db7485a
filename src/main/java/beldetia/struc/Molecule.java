/*
 * Holds a molecule's atoms and Sgroups in two lists kept in insertion order. Both are read back by
 * index, where an index outside zero to count minus one throws.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A molecule: its atoms and its Sgroups.
 */
public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    /**
     * findContainingSgroup scans these in order, so when two Sgroups hold the same bracket, the
     * first one wins.
     */
    private final List<Sgroup> sgroups = new ArrayList<>();

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public void addSgroup(Sgroup sg) {
        sgroups.add(sg);
    }

    public int getSgroupCount() {
        return sgroups.size();
    }

    public Sgroup getSgroup(int i) {
        return sgroups.get(i);
    }
}
