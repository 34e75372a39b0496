package unnamed;

import java.util.Vector;

class LearnSkillAction implements Action {
    private final Vector skills;
    final DialogManager screen;

    LearnSkillAction(DialogManager paramDialog, Vector skillList) {
        this.screen = paramDialog;
        this.skills = skillList;
    }

    public void run() {
        // Lấy thông tin kỹ năng đang được chọn từ danh sách skills
        TextEntry entry = (TextEntry) this.skills.elementAt(this.screen.selectedIndex);
        
        Game.confirm("Bạn muốn học kỹ năng " + entry.text + " với giá " + entry.count + "xu không? ", 
                     new LearnSkillConfirmAction(this));
    }
}
