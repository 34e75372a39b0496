/*
 * Shows a confirmation with the selected skill's name and price, which runs SkillLearnConfirm when
 * accepted.
 */
package unnamed;

import java.util.Vector;

class SkillLearnPrompt implements Action {

    final SkillPanel panel;
    private final Vector skills;

    SkillLearnPrompt(final SkillPanel panel, final Vector skills) {
        this.panel = panel;
        this.skills = skills;
    }

    @Override
    public void run() {
        // selectedIndex must be a valid index into skills, or elementAt throws
        // ArrayIndexOutOfBoundsException.
        final Skill skill = (Skill) skills.elementAt(panel.selectedIndex);
        GameContext.showConfirm(new StringBuffer("Bạn muốn học kỹ năng ").append(skill.name).append(" với giá ").append(skill.price).append("xu không? ").toString(), new SkillLearnConfirm(this));
    }

}
