package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameHud {
    public static boolean hudDisabled;

    /**
     * slotColors, slotIconIds and tabLabels are parallel arrays indexed by top slot 0..3.
     */
    static final int[] slotColors = { 0xE8861E,0xF2C54E,0x2F66C4,0xC83220 };
    static final int[] slotIconIds = { 1,2,3,0 };
    static final String[] tabLabels = { "Hành trang","Nhiệm vụ","Bản đồ","Menu" };
    static final int[] sectorAngles = { 180,153,117,90 };
    /**
     * Indexes into battle.slotIds for slots 0..3; the attack button uses index 5. Slot i is hit id
     * 20+i.
     */
    static final int[] slotBagIndexes = { 1,3,7,9 };

    /**
     * Offsets on a ring of radius 1024 around the attack button, index 0 to the left and 3
     * straight above. Scaled by 84/1024, index 1 gives (-75, 37) after truncation.
     */
    static final int[] slotOffsetX = { -1024,-916,-458,0 };
    static final int[] slotOffsetY = { 0,458,916,1024 };
    /**
     * Zero means the auto toggle is not being held.
     */
    static long hoverStartTime;
    private static final String[] numberTextCache = new String[200];
    static boolean mapOpen;
    /**
     * Drawing and hit testing use separate buffers so a touch test never overwrites a layout being
     * registered.
     */
    private static final HudItemBuffer layoutBuffer = new HudItemBuffer();
    private static final HudItemBuffer hitTestBuffer = new HudItemBuffer();
    static final String[] skillIconNames = { "hud-chieu0","hud-chieu1","hud-chieu2","hud-chieu3" };
    static final String[] topIconNames = { "hud-tren-0","hud-tren-1","hud-tren-2","hud-tren-3" };
    // Eight-direction unit vectors scaled by 1024.
    static final int[] dirCos = { 1024,724,0,-724,-1024,-724,0,724 };
    static final int[] dirSin = { 0,724,1024,724,0,-724,-1024,-724 };
    private static final String[][] abbrCache = new String[8][16];
    /**
     * -1 means nothing hovered; 0..3 are skill slots and 4 is the attack button.
     */
    static int lastHoverIndex = -1;
    static long hoverSince;
    static boolean detailShown;
    static final int[] potionHpIds = { 1,2,3,21,22,93,94 };
    static final int[] potionPpIds = { 4,5,6,23,24,95,96 };
    // Messages whose first display time is remembered, paired with slotStarts.
    private static final Object[] seenMessages = new Object[3];
    private static final long[] slotStarts = new long[3];
    private static int lastSlot = -1;
    private static int lastSlotKind = -1;
    private static String lastSlotName = "";
    private static Image scaledMapImage;
    private static int scaledMapLevel = -1;
    private static int scaledMapScale;
    private static Image scaledMapSource;

    // Returns whether the touch HUD should be enabled.
    public static boolean isTouchHudEnabled() {
        // Needs at least a 400×240 screen with pointer events, and hudDisabled clear.
        return !hudDisabled&&Game.screenWidth>=400&&Game.screenHeight>=240&&Game.canvas!=null&&Game.canvas.hasPointerEvents();
    }

    // Computes one of the four quick-action slot x positions.
    static int slotX(int index) {
        if(index==3) return Game.centerX;
        // Slots 0..2 sit 30 px apart from the right edge, e.g. width 640 gives 564, 594 and 624;
        // slot 3 is centered.
        return Game.screenWidth-16-(2-index)*30;
    }

    // Returns the menu button x position.
    public static int menuButtonX() {
        // Works out to Game.screenWidth-112.
        return actionButtonX()-30-6;
    }

    // Returns the settings button x position.
    static int actionButtonX() {
        return slotX(0)-30;
    }

    // Returns the y position of the top settings button.
    public static int centerButtonY() {
        return 15;
    }

    // Returns the size of the top settings button.
    public static int centerButtonSize() {
        return 12;
    }

    // Computes one of the four quick-action slot y positions.
    static int slotY(int index) {
        // Slot 3 sits at the bottom with size 17; slots 0..2 share y 15.
        return index==3?(Game.screenHeight-17-5):15;
    }

    // Returns the rendered size of a quick-action slot button.
    static int slotSize(int index) {
        return index==3?17:12;
    }

    // Width of the top-left card area.
    static int radialWidth() { return 170; }

    // Height of the top-left card area.
    static int radialHeight() { return 56; }

    // Public accessor for the card area width.
    public static int defaultPanelWidth() { return radialWidth(); }

    // Public accessor for the card area height.
    public static int defaultPanelHeight() { return radialHeight(); }

    // Center x of the main attack button.
    static int rightEdgeX() { return Game.screenWidth-40; }

    // Center y of the main attack button.
    static int bottomEdgeY() { return Game.screenHeight-40; }

    // Screen x of a skill slot placed around the attack button.
    static int slotCenterX(int sector) { return rightEdgeX()+(slotOffsetX[sector]*84/1024); }

    // Screen y of a skill slot placed around the attack button.
    static int slotCenterY(int sector) { return bottomEdgeY()-(slotOffsetY[sector]*84/1024); }

    // Center x of the HP/PP potion buttons.
    static int leftPanelX() { return rightEdgeX()-84-15-8-12; }

    // Vertical position of the HP/PP quick item buttons.
    static int sideButtonY(boolean upper) { return upper?bottomEdgeY()+15:bottomEdgeY()-15; }

    // Whether the current target can be caught, enabling the Poké Ball shortcut.
    static boolean hasThrowTarget(GameWorld battle) {
        return battle != null && PokeBallManager.ready && battle.selected instanceof Actor && PokeBallManager.isCatchable((Actor)battle.selected);
    }

    // Center x for the throw button above the main attack button.
    static int throwButtonX() { return rightEdgeX()-98; }

    // Center y for the throw button above the main attack button.
    static int throwButtonY() { return bottomEdgeY()-90; }

    // Baseline y for the Poké Ball label under the throw button.
    static int throwLabelY() { return throwButtonY()+16+2; }

    // Rectangle around the ball count label under the throw button.
    static int[] throwLabelRect() {
        // Width is measured from a fixed sample string so the rectangle does not depend on the
        // current label.
        int width = GraphicsText.getTextWidth("Master Ball ×999+", 5)+4;
        int height = GraphicsText.getLineHeight(5)+2;
        return new int[] { throwButtonX()-width/2,throwLabelY()-1,width,height };
    }

    // Center x for the team button.
    static int teamButtonX() { return rightEdgeX()-40; }

    // Center y for the team button.
    static int teamButtonY() { return bottomEdgeY()+26; }

    // Left x of the auto battle toggle.
    static int autoButtonX() { return Game.screenWidth-46-4; }

    // Top y of the auto battle toggle.
    static int autoButtonY() { return slotCenterY(3)-16-18-6; }

    // Center x for the auto-battle settings wheel button.
    static int autoSettingsX() { return autoButtonX()-9-8; }

    // Center y for the auto-battle settings wheel button.
    static int autoSettingsY() { return autoButtonY()+9; }

    // Center x of the chat button.
    static int chatX() { return 16; }

    // Center y of the chat button.
    static int chatY() { return Game.screenHeight-16; }

    // Whether action buttons may be interacted with in the current UI state.
    static boolean canShowActions(GameWorld battle) {
        // Dereferences battle, so callers must pass a non-null screen.
        return !battle.inCutscene && Game.dialog==null && !Game.menu.visible && !Hint.isShowing() && battle.mode!=2;
    }

    // Top-right panel rectangle, clamped between 40×30 and 132×82.
    static int[] chatPanelRect(int mapWidth,int mapHeight) {
        // Example: a 200×20 map view gives a 132×30 panel.
        int width=mapWidth<132?mapWidth:132;
        int height=mapHeight<82?mapHeight:82;
        if(width<40) width=40;
        if(height<30) height=30;
        return new int[] { Game.screenWidth-width-4,45,width,height };
    }

    // Returns a cached decimal string for small nonnegative HUD values.
    static String numberText(int value) {
        // Values outside 0..199 are not cached and allocate a new string each call.
        if(value<0||value>=numberTextCache.length) return String.valueOf(value);
        String cached=numberTextCache[value];
        if(cached==null) {
            cached=String.valueOf(value);
            numberTextCache[value]=cached;
        }
        return cached;
    }

    /**
     * Whether the full map popup or the auto battle panel is open.
     */
    public static boolean isMenuOpen() { return mapOpen||AutoFightPanel.autoFighting; }

    /**
     * Draws the touch HUD: top buttons, messages, the action controls when they are allowed
     * and the map popup, then registers the touch regions while no map popup is open.
     */
    public static void drawHud(Graphics graphics,GameWorld battle) {
        if(!isTouchHudEnabled()||battle.player==null) return;
        Game.resetGraphics(graphics);
        if(battle.mode!=2) drawSlots(graphics);

        AutoTarget.drawMessages(graphics,40);
        if(canShowActions(battle)) {
            drawChatBubbles(graphics,battle);
            // A failure while drawing the action bar is swallowed so the map popup and touch
            // regions still run.
            try { drawActionBar(graphics,battle); } catch(Throwable ignored) {}
        }
        if(mapOpen) drawMapPopup(graphics,battle);
        Game.resetGraphics(graphics);
        // Regions are not registered while the popup is open; hitTestHud handles popup taps
        // itself.
        if(!mapOpen) registerHitRegions(battle);
    }

    /**
     * Registers the visible HUD controls as circular or rectangular touch regions
     * while this screen has focus and the auto battle panel is closed.
     */
    static void registerHitRegions(GameWorld battle) {
        Object owner=HitRegions.noAction;
        // Registers nothing unless this screen has focus and the auto battle panel is closed.
        if(Game.currentScreen!=battle||AutoFightPanel.autoFighting) return;
        HudItemBuffer layout=layoutBuffer;
        fillHudLayout(battle,layout);
        for(int i=0;i<layout.count;i++) {
            // A nonzero hitRadius makes a circular region; other items become rectangles.
            if(layout.hitRadius[i]>0) HitRegions.addCircleRegion(layout.xs[i],layout.ys[i],layout.radii[i],owner,layout.tags[i]);
            else HitRegions.addRegion(layout.xs[i],layout.ys[i],layout.widths[i],layout.heights[i],owner,layout.tags[i]);
        }
    }

    // Fills the buffer with every HUD control currently shown.
    static void fillHudLayout(GameWorld battle,HudItemBuffer out) {
        // The count is reset so the buffer can be refilled each frame without allocation. Add
        // order sets hit priority in hitTestHud.
        out.count=0;
        if(battle.mode!=2) {
            // The bottom-center slot 3 is listed only while actions can be shown.
            for(int slot=0;slot<4;slot++) if(slot!=3||canShowActions(battle)) out.add(slot,topIconNames[slot],slotX(slot),slotY(slot),slotSize(slot),slotSize(slot)+2);
            out.add(33,"hud-cai-dat",actionButtonX(),centerButtonY(),centerButtonSize(),centerButtonSize()+2);
            out.add(10,"hud-the",0,0,radialWidth(),radialHeight(),0);
        }
        // In mode 2 canShowActions is false, so the buffer stays empty and no HUD control takes
        // touches.
        if(!canShowActions(battle)) return;
        // lineup is null when no lineups are loaded; canPlace receives it as is.
        LineupSlot[] lineup=PlayerState.quickSlots==null?null:PlayerState.quickSlots[GameWorld.activeTeam];
        for(int sector=0;sector<4;sector++)
            if(PartySlots.canPlace(lineup,battle.slotIds[slotBagIndexes[sector]]))
                out.add(20+sector,skillIconNames[sector],slotCenterX(sector),slotCenterY(sector),16,18);
        out.add(24,"hud-danh",rightEdgeX(),bottomEdgeY(),27,30);
        if(PartySlots.hasAnyEntries()) out.add(25,"hud-doi-bo",teamButtonX(),teamButtonY(),13,13);
        out.add(26,"hud-thuoc-hp",leftPanelX(),sideButtonY(true),12,14);
        out.add(27,"hud-thuoc-pp",leftPanelX(),sideButtonY(false),12,14);
        // The throw button and the fishing button share one position; a catchable target takes
        // priority.
        if(hasThrowTarget(battle)) out.add(32,"hud-nem-bong",throwButtonX(),throwButtonY(),16,18);
        else if(AutoTarget.getFishingState()==3) out.add(28,"hud-ngu-canh",throwButtonX(),throwButtonY(),16,18);
        out.add(29,"hud-tu-dong",autoButtonX(),autoButtonY(),46,18,2);
        out.add(31,"hud-tu-dong-cai-dat",autoSettingsX(),autoSettingsY(),9,11);
        out.add(30,"hud-chat",chatX(),chatY(),12,15);
    }

    // Returns whether the currently held pointer lies within radius of the given center.
    static boolean isPointerNear(int x,int y,int radius) {
        // Only a held pointer counts, and the edge is inclusive.
        if(!Game.pointerPressed) return false;
        int dx=Game.pointerX-x;
        int dy=Game.pointerY-y;
        return dx*dx+dy*dy<=radius*radius;
    }

    // Draws a consistently stylized square HUD button; the style follows the border color.
    static void drawSlotFrame(Graphics graphics,int cx,int cy,int radius,int fill,int border,boolean filledSide) {
        // Borders with luminance above 200 use style 22; others take a style picked from the
        // border color.
        UiWidgets.drawSquareFrame(graphics,cx,cy,radius,PanelRenderer.luminance(border)>200?22:UiWidgets.pickTextStyle(border),filledSide,false);
    }

    // Draws a button framed by a lightened tint of the base color.
    static void drawIconButton(Graphics graphics,int cx,int cy,int radius,int base,boolean highlighted) {
        drawSlotFrame(graphics,cx,cy,radius,PanelRenderer.blendColor(base,0xFFFFFF,1,4),base,highlighted);
    }

    // Draws the top bar buttons, the menu button, the settings button and their markers.
    static void drawSlots(Graphics graphics) {
        boolean blinking=AutoBattle.running;
        GameWorld current=Game.world;
        for(int sector=0;sector<4;sector++) {
            int bx=slotX(sector),by=slotY(sector),radius=slotSize(sector);
            // The bottom-center slot draws only for a selected target that allows actions; a drawn
            // Poké Ball replaces a missing icon 0.
            if(sector==3) {
                if(current!=null&&canShowActions(current)) {
                    boolean pressed=isPointerNear(bx,by,radius+2);
                    UiWidgets.drawSquareFrame(graphics,bx,by,radius,16,true,pressed);
                    if(!UiDraw.drawIconCentered(graphics,0,bx,by+(pressed?1:0),2,-1))
                        PanelRenderer.drawPokeBall(graphics,bx,by,radius-1,0);
                }
            } else {
                boolean pressed=isPointerNear(bx,by,radius+2);
                UiWidgets.drawSquareFrame(graphics,bx,by,radius,22,false,pressed);
                int size=radius*2-4;
                // A pressed button moves its icon 1 px down.
                VectorIcons.drawIcon(graphics,slotIconIds[sector],bx-size/2,by-size/2+(pressed?1:0),size,slotColors[sector],0xFFFFFF);
            }
        }
        int setupX=actionButtonX(),setupY=centerButtonY(),setupR=centerButtonSize();
        boolean pressed=isPointerNear(setupX,setupY,setupR+2);
        UiWidgets.drawSquareFrame(graphics,setupX,setupY,setupR,22,false,pressed);
        int size=setupR*2-4;
        VectorIcons.drawIcon(graphics,11,setupX-size/2,setupY-size/2+(pressed?1:0),size,0x7A5634,0xFFFFFF);
        if(PendingCounter.hasAnyPending())
            GraphicsText.drawPointMarker(graphics,slotX(1)+12-3,0x6);
        if(blinking) {
            graphics.setColor(0xE8861E);
            graphics.fillArc(actionButtonX()-12-7,12,6,6,0,360);
        }
    }

    // Draws the icon for a fishing-state kind on the attack button.
    static void drawSlotIcon(Graphics graphics,int kind,int cx,int cy,int radius) {
        int icon=kind==20||kind==21?13:kind==22?52:kind==23?53:-1;
        if(icon<0) return;
        // Icon size is rounded down to a multiple of 16, at least 16: radius 27 gives (43-4)/16*16
        // = 32, radius 20 gives 16.
        int size=Math.max(16,(2*radius*4/5-4)/16*16);
        VectorIcons.drawIcon(graphics,icon,cx-size/2,cy-size/2,size,0xFFFFFF,0);
    }

    // Draws the fishing action button with its pull/wait label.
    static void drawThrowButton(Graphics graphics,int cx,int cy,int radius) {
        // Both flags come from FishingEffects; caught can only be true when waiting is false, so at
        // most one label shows.
        boolean waiting=FishingEffects.isBiting()&&!FishingEffects.isHooked();
        boolean caught=FishingEffects.isFishing()&&!waiting;
        int size=radius-(isPointerNear(cx,cy,radius+2)?1:0);
        // The highlighted side is drawn only while waiting and bit 4 of Game.tick is clear.
        drawSlotFrame(graphics,cx,cy,size,caught?0xE7CF9C:0xFFFFFF,caught?0xC9A46A:0xE7CF9C,waiting&&(Game.tick&4)==0);
        int icon=size*6/5;
        VectorIcons.drawIcon(graphics,53,cx-icon/2,cy-icon/2,icon,caught?0x7A5634:0xE8861E,0xFFFFFF);
        if(waiting||caught) GraphicsText.drawTextCentered(graphics,waiting?"Kéo!":"Chờ",cx,cy+size-2,12,5,waiting?0xC83220:0x7A5634,2);
    }

    // Draws the skill slots, attack button, potion, team, throw and auto battle controls.
    static void drawActionBar(Graphics graphics,GameWorld battle) {
        PlayerState player=battle.player;
        // Lineups load lazily on first draw; lineup can still be null after this, and slots then
        // draw as empty.
        if(PlayerState.quickSlots==null) player.loadQuickSlots();
        PartySlots.refreshSlots(player);
        LineupSlot[] lineup=PlayerState.quickSlots==null?null:PlayerState.quickSlots[GameWorld.activeTeam];
        long now=System.currentTimeMillis();
        for(int sector=0;sector<4;sector++) {
            if(!PartySlots.canPlace(lineup,battle.slotIds[slotBagIndexes[sector]])) continue;
            LineupSlot slot=lineup==null?null:lineup[battle.slotIds[slotBagIndexes[sector]]];
            // A pressed slot shrinks by one pixel.
            int cx=slotCenterX(sector),cy=slotCenterY(sector),radius=16-(isPointerNear(cx,cy,16)?1:0);
            drawItemSlot(graphics,slot,player,cx,cy,radius,now);
        }
        int cx=rightEdgeX(),cy=bottomEdgeY(),radius=27-(isPointerNear(cx,cy,27)?2:0);
        int fishing=AutoTarget.getFishingState();
        // In fishing states 1 and 2 the attack button shows a fishing icon instead of the lineup
        // slot.
        if(fishing==1||fishing==2) {
            drawIconButton(graphics,cx,cy,radius*4/5,0x36962E,true);
            drawSlotIcon(graphics,fishing==1?21:22,cx,cy,radius);
        } else {
            drawItemSlot(graphics,lineup==null?null:lineup[battle.slotIds[5]],player,cx,cy,radius,now);
            if(battle.selected!=null&&battle.selected.isHostile()) {
                graphics.setColor(0xE8312B);
                int half=radius*4/5+4;
                graphics.drawRect(cx-half,cy-half,2*half-1,2*half-1);
            }
        }
        if(PartySlots.hasAnyEntries()) {
            cx=teamButtonX();
            cy=teamButtonY();
            drawSlotFrame(graphics,cx,cy,9,0xFFFFFF,0xC9A46A,false);
            GraphicsText.drawTextCentered(graphics,SlotLoadout.describeSlot(),cx,cy-9,18,4,0x3A2412,2);
        }

        drawPotionSlot(graphics,player,true,now);
        drawPotionSlot(graphics,player,false,now);
        if(hasThrowTarget(battle)) {
            PokeBallManager.drawBallButton(graphics,throwButtonX(),throwButtonY(),16,throwLabelY());
            // The catch button with its ball swap, in the target's place at the top centre.
            PokeBallManager.drawCatchUI(graphics,battle.selected,(Game.screenWidth-200)/2,0,200);
        }
        else if(fishing==3) drawThrowButton(graphics,throwButtonX(),throwButtonY(),16);
        boolean blinking=AutoBattle.running,waiting=!blinking&&AutoBattle.pendingStart;
        cx=autoButtonX();
        cy=autoButtonY();
        int width=46,height=18;
        int panel=blinking?14:(waiting?10:22);
        if(blinking) {
            graphics.setColor(0xF2C54E);
            graphics.fillRect(cx-2,cy-1,width+4,height+2);
            graphics.fillRect(cx-1,cy-2,width+2,height+4);
        } else UiDraw.drawBorderShadow(graphics,cx,cy,width,height);
        if(!UiDraw.drawPanel(graphics,panel,cx,cy,width,height))
            PanelRenderer.fillRoundRect(graphics,cx,cy,width,height,3,blinking?0x36962E:0xC9A46A);
        int knob=height/2-4;
        int knobX=cx+4+knob;
        graphics.setColor(0x1B0E06);
        graphics.fillRect(knobX-knob-1,cy+height/2-knob-1,2*knob+2,2*knob+2);
        graphics.setColor(blinking?0xB4F08A:(waiting?0xF2C54E:0x4A3424));
        graphics.fillRect(knobX-knob,cy+height/2-knob,2*knob,2*knob);
        GraphicsText.drawTextVerticallyCentered(graphics,"AUTO",cx+2*knob+6+(width-2*knob-8)/2,cy,height,4,blinking?0xFFFFFF:0xF6E6C0,0x1B0E06,2);
        if(!blinking&&MapInfo.isNoAuto(battle.mapId)) {
            graphics.setColor(0x1B0E06);
            graphics.fillRect(knobX-knob-1,cy+height/2-knob-1,2*knob+2,2*knob+2);
            if(!UiDraw.drawIconCentered(graphics,55,knobX,cy+height/2,1,-1))
                VectorIcons.drawIcon(graphics,55,knobX-knob,cy+height/2-knob,2*knob,0x85858E,0x1B0E06);
        }
        cx=autoSettingsX();
        cy=autoSettingsY();
        radius=9-(isPointerNear(cx,cy,11)?1:0);
        drawSlotFrame(graphics,cx,cy,radius,0xFFFFFF,0xE7CF9C,false);
        int iconSize=radius*7/5;
        VectorIcons.drawIcon(graphics,11,cx-iconSize/2,cy-iconSize/2,iconSize,0x7A5634,0xFFFFFF);
        // holding the auto toggle fills a ring around the settings button
        if(Game.pointerHeld&&isInRect(Game.pointerX,Game.pointerY,autoButtonX()-2,autoButtonY()-2,50,height+4)) {
            if(hoverStartTime==0L) hoverStartTime=now;
            // Ring sweep grows linearly and caps at a full circle after 450 ms, e.g. 225 ms held
            // gives 180 degrees.
            int progress=(int)Math.min(360L,(now-hoverStartTime)*360L/450L);
            graphics.setColor(0xE8861E);
            graphics.drawArc(autoSettingsX()-radius-2,autoSettingsY()-radius-2,radius*2+4,radius*2+4,90,-progress);
        } else if(Game.pointerHeld) hoverStartTime=0L;
        drawRecentItemLabel(graphics,battle,lineup,now);
        drawHoverTooltip(graphics,battle,lineup);
    }

    // Draws one lineup slot: a skill with short name, cooldown and PP, an item with its count, or an empty slot.
    static void drawItemSlot(Graphics graphics,LineupSlot slot,PlayerState player,int cx,int cy,int radius,long now) {
        // Inner half-size is four fifths of the radius, e.g. 16 gives 12 and 27 gives 21.
        int half=radius*4/5;
        int kind=slot==null?-1:slot.type;
        if(kind==1) {
            byte area=player.classId,id=slot.skillId;
            int rarity=FallbackLookup.getSkillType(area,id),color=ColorUtil.typeColor(rarity);
            int sprite=LevelIndexTable.flatIndex(area,id);
            UiDraw.drawBorderShadow(graphics,cx-half-2,cy-half-2,half*2+4,half*2+4);
            if(!UiDraw.drawPanel(graphics,26,cx-half-2,cy-half-2,half*2+4,half*2+4))
                PanelRenderer.fillRoundRect(graphics,cx-half-2,cy-half-2,half*2+4,half*2+4,3,0x1B0E06);
            graphics.setColor(color);
            graphics.drawRect(cx-half+1,cy-half+1,half*2-3,half*2-3);
            boolean spriteDrawn=sprite>=0&&TextRenderer.instance!=null&&TextRenderer.instance.tryDrawBox(graphics,sprite,false,cx-half+3,cy-half+3,half*2-6,false);
            String name=shortName(area,id);
            int nameFont=half>=24?4:3;
            if(!spriteDrawn) {
                drawSlotFrame(graphics,cx,cy,half,PanelRenderer.blendColor(color,0xFFFFFF,1,4),color,false);
                int iconSize=16,iconY=cy-half+2;
                // The icon moves up so the name line fits under it inside the slot.
                if(name!=null) iconY=Math.min(iconY,cy+half-GraphicsText.getLineHeight(nameFont)-1-iconSize-1);
                VectorIcons.drawIcon(graphics,VectorIcons.mapIconType(rarity),cx-iconSize/2,iconY,iconSize,0xFFFFFF,color);
            }
            if(name!=null) {
                int nameY=spriteDrawn?Math.min(cy+half*2/5,cy+half-GraphicsText.getLineHeight(nameFont)):cy+half-GraphicsText.getLineHeight(nameFont)-1;
                if(half<24) nameY=Math.min(nameY,cy+half-Fonts.light.lineHeight()/2-2-GraphicsText.getLineHeight(nameFont));
                GraphicsText.drawTextOutlined(graphics,GraphicsText.truncateText(name,nameFont,half*2-2),cx,nameY,nameFont,0xFFFFFF,0x1B0E06,2);
            }

            // Cooldown fill height is proportional to time left, e.g. half 12, 3000 ms duration,
            // 1000 ms elapsed gives 22*2000/3000 = 14 px. The seconds label rounds up: 2000 ms
            // shows 2, 1 ms shows 1.
            long elapsed=now-player.cooldownStart[id],duration=player.cooldownDuration[id];
            // Rank falls back to 0 when levels are missing or the id is out of range.
            byte rank=GroupState.skillLevels!=null&&id<GroupState.skillLevels.length?GroupState.skillLevels[id]:(byte)0;
            int charges=0;
            // A failed charge calculation leaves charges at 0, which hides the PP badge and frame.
            try { charges=ShotCalc.getPpCost(id,rank,area); } catch(Throwable ignored) {}
            if(elapsed<duration&&duration>0L) {
                int fill=(int)((2*half-2)*(duration-elapsed)/duration);
                ColorUtil.fillTranslucentRect(graphics,cx-half+1,cy+half-1-fill,2*half-2,fill,0xB0100804);
                graphics.setColor(0xFFC824);
                graphics.fillRect(cx-half+1,cy+half-1-fill,2*half-2,1);
                Fonts.light.drawString(graphics,numberText((int)((duration-elapsed+999L)/1000L)),cx,cy-Fonts.light.lineHeight()/2,2);
            } else if(charges>0&&player.pp<charges) {
                graphics.setColor(0x3FA0F0);
                graphics.drawRect(cx-half-1,cy-half-1,half*2+1,half*2+1);
            }
            if(charges>0&&half<24) {
                String countText=numberText(charges);
                int width=Fonts.light.textWidth(countText)+4,height=Fonts.light.lineHeight();
                PanelRenderer.fillRoundRect(graphics,cx-width/2,cy+half-height/2-1,width,height,3,player.pp<charges?0x8E1A0E:0x1E3E86);
                Fonts.light.drawString(graphics,countText,cx,cy+half-height/2-1,2);
            }
        } else if(kind==2) {
            drawSlotFrame(graphics,cx,cy,half,0xFFFFFF,0xC8DCF4,false);
            try {
                IconCache.drawIcon(graphics,GameData.itemDefs[slot.itemId].iconId,cx,cy);
                ColorUtil.drawCountBadge(graphics,cx+half,cy+half,ColorUtil.formatCount((long)player.itemCounts[slot.itemId]));
            } catch(Throwable ignored) {}
        } else {
            UiWidgets.drawRadioButton(graphics,cx-half,cy-half,half*2,false,false,null,null);
            VectorIcons.drawIcon(graphics,56,cx-8,cy-8,16,0,0);
        }
    }

    // Cached first word of a skill name, cut to five characters and a dot when longer than six.
    static String shortName(int area,int id) {
        // Names outside the 8×16 cache return null. A null name is not cached, so the lookup
        // repeats.
        if(area<0||area>=abbrCache.length||id<0||id>=abbrCache[area].length) return null;
        String text=abbrCache[area][id];
        if(text==null) {
            String name=FallbackLookup.nameOf(area,id); if(name==null) return null;
            // Only a space after the first character splits the word, e.g. "Flamethrower Blast"
            // becomes "Flamethrower", then "Flame." since it is longer than 6.
            int space=name.indexOf(' '); text=space>0?name.substring(0,space):name;
            if(text.length()>6) text=new StringBuffer().append(text.substring(0,5)).append(".").toString();
            abbrCache[area][id]=text;
        }
        return text;
    }

    // Shows skill details after the pointer rests on a skill or attack button for 450 ms.
    static void drawHoverTooltip(Graphics graphics,GameWorld battle,LineupSlot[] lineup) {
        int hover=-1;
        if(Game.pointerPressed&&!PvpShotController.isAiming()) {
            for(int slot=0;slot<5;slot++) {
                int cx=slot<4?slotCenterX(slot):rightEdgeX(),cy=slot<4?slotCenterY(slot):bottomEdgeY(),radius=slot<4?16:27;
                if(isInCircle(Game.pointerX,Game.pointerY,cx,cy,radius)) hover=slot;
            }
        }
        long now=System.currentTimeMillis();
        // A change of hovered control restarts the 450 ms wait; releasing the pointer ends here.
        if(hover!=lastHoverIndex) { lastHoverIndex=hover; hoverSince=now; if(hover<0) return; }
        if(hover<0||now-hoverSince<450L||lineup==null) return;
        LineupSlot slot=lineup[battle.slotIds[hover<4?slotBagIndexes[hover]:5]]; if(slot==null||slot.type!=1) return;
        // Set so the next tap on a skill or attack button only closes the tooltip, see
        // handleTouch.
        detailShown=true;
        byte area=battle.player.classId,id=slot.skillId;
        String name=FallbackLookup.nameOf(area,id); int rarity=FallbackLookup.getSkillType(area,id);
        byte level=GroupState.skillLevels!=null&&id<GroupState.skillLevels.length?GroupState.skillLevels[id]:(byte)0;
        int charges=0;
        try { charges=ShotCalc.getPpCost(id,level,area); } catch(Throwable ignored) {}
        long cooldown=battle.player.cooldownDuration!=null&&id<battle.player.cooldownDuration.length?battle.player.cooldownDuration[id]:0L;
        StringBuffer meta=new StringBuffer("Hệ ").append(ColorUtil.elementName(rarity)).append(" · Cấp ").append(level);
        if(charges>0) meta.append(" · PP ").append(charges);
        // Cooldown in milliseconds shown to one decimal second, e.g. 1250 gives 12/10.0 = "1.2";
        // below 100 ms it is left out.
        if(cooldown>=100L) meta.append(" · hồi ").append((cooldown/100L)/10.0).append(" s");
        if(id==0&&charges<=0) meta.append(" · đòn cơ bản");
        String sub=meta.toString(),desc=FallbackLookup.descriptionOf(area,id);
        int lineH=GraphicsText.getLineHeight(3),height=GraphicsText.getLineHeight(1)+lineH*2+12,pad=height-14;
        int natural=Math.max(GraphicsText.getTextWidth(name,1),GraphicsText.getTextWidth(sub,3));
        int width=Math.min(Game.screenWidth-20,Math.max(natural,Math.min(220,GraphicsText.getTextWidth(desc,3)))+22+pad);
        int x=Math.max(4,Math.min(Game.screenWidth-width-4,slotCenterX(1)-width/2));
        int y=Math.max(4,slotCenterY(2)-16-height-6);
        GraphicsText.drawPanel(graphics,x,y,width,height,7);
        PanelRenderer.fillRoundRect(graphics,x+1,y+1,4,height-2,2,ColorUtil.typeColor(rarity));
        ColorUtil.drawSkillIcon(graphics,x+10,y+7,pad,pad,area,id,false);
        int textX=x+8+8+pad;
        GraphicsText.drawText(graphics,name,textX,y+5,1,0x3A2412,0);
        GraphicsText.drawText(graphics,sub,textX,y+5+GraphicsText.getLineHeight(1),3,0x7A5634,0);
        GraphicsText.drawText(graphics,GraphicsText.truncateText(desc,3,width-22-pad),textX,y+5+GraphicsText.getLineHeight(1)+lineH,3,0x7A5634,0);
    }

    // Draws the bottom-center banner for the most recently used skill.
    static void drawRecentItemLabel(Graphics graphics,GameWorld battle,LineupSlot[] lineup,long now) {
        if(lineup==null) return;
        int best=-1; long bestTime=0L;
        for(int i=0;i<lineup.length;i++) {
            LineupSlot s=lineup[i]; if(s==null||s.type!=1) continue;
            long time=battle.player.cooldownStart[s.skillId]!=0L?battle.player.cooldownStart[s.skillId]:0L;
            // A zero start time never wins because bestTime starts at 0; only skills started
            // within the last 1300 ms count.
            if(time>bestTime&&now-time<1300L) { bestTime=time; best=i; }
        }
        if(best<0) return;
        LineupSlot slot=lineup[best]; byte area=battle.player.classId;
        String name=FallbackLookup.nameOf(area,slot.skillId); if(name==null) return;
        int width=Math.min(118,GraphicsText.getTextWidth(name,1)+22),x=Game.centerX-width/2,y=recentLabelY();
        int color=ColorUtil.typeColor(FallbackLookup.getSkillType(area,slot.skillId));
        if(!UiDraw.drawPanel(graphics,8,x,y,width,16))
            PanelRenderer.fillRoundRect(graphics,x,y,width,16,3,0x2B1A10);
        PanelRenderer.drawButtonBase(graphics,x+4,y+4,8,8,color);
        GraphicsText.drawTextCentered(graphics,GraphicsText.truncateText(name,1,width-20),x+4+8+3,y,16,1,0xF6E6C0,0);
    }

    // Selects the highest-tier available potion of one class.
    static int findPotionSlot(PlayerState player,boolean hp) {
        int[] ids=hp?potionHpIds:potionPpIds;
        if(player.itemCounts==null) return -1;
        int best=-1;
        // Scans the id list from the end, so later ids win; ids beyond itemCounts are skipped.
        // Returns -1 when none is held.
        for(int pass=ids.length-1;pass>=0;pass--) if(ids[pass]<player.itemCounts.length&&player.itemCounts[ids[pass]]>0) { best=ids[pass]; break; }
        return best;
    }

    // Draws an HP or PP potion button with badge, cooldown fill and count, or an empty state.
    static void drawPotionSlot(Graphics graphics,PlayerState player,boolean hp,long now) {
        int baseX=leftPanelX(),cy=sideButtonY(hp),radius=12-(isPointerNear(baseX,cy,12)?1:0);
        int half=radius*4/5,cx=baseX;
        int itemId=findPotionSlot(player,hp);
        int color=itemId<0?0xB9C1CF:(hp?0xC83220:0x3A78D8);
        // Without a potion the button draws a grey empty state.
        if(itemId<0) {
            drawIconButton(graphics,cx,cy,half,color,false);
            int iconSize=half+2;
            VectorIcons.drawIcon(graphics,14,cx-iconSize/2-3,cy-iconSize/2,iconSize,0xFFFFFF,color);
            GraphicsText.drawTextCentered(graphics,hp?"HP":"PP",cx+half/2+1,cy-5,10,5,0xFFFFFF,2);
        } else {
            UiWidgets.drawSquareFrame(graphics,cx,cy,half,22,false,false);
            MenuPanel.drawMedicineIcon(graphics,itemId,cx,cy,half*2);
            int badgeW=Math.max(14,GraphicsText.getTextWidth("HP",3)+4);
            int badgeH=Math.max(9,GraphicsText.getLineHeight(3));
            PanelRenderer.drawButtonBase(graphics,cx-half-2,cy-half-2,badgeW,badgeH,color);
            GraphicsText.drawTextCentered(graphics,hp?"HP":"PP",cx-half-2+badgeW/2,cy-half-2,badgeH,3,0xFFFFFF,2);
            // Failures reading cooldown or count are swallowed, leaving the badge undrawn.
            try {
                long elapsed=now-player.itemUseTimes[itemId],duration=GameData.itemDefs[itemId].duration;
                if(elapsed<duration&&duration>0L) {
                    int fill=(int)((2*half-2)*(duration-elapsed)/duration);
                    ColorUtil.fillTranslucentRect(graphics,cx-half+1,cy+half-1-fill,2*half-2,fill,0x90100804);
                }
                ColorUtil.drawCountBadge(graphics,cx+half+2,cy+half,ColorUtil.formatCount((long)player.itemCounts[itemId]));
            } catch(Throwable ignored) {}
        }
    }

    // Returns the y of the recent-skill banner.
    static int recentLabelY() { return slotY(3)-17-24; }

    // Remembers when a message was first shown, replacing the oldest of three entries.
    static long firstSeenTime(Object message,long now) {
        for(int i=0;i<3;i++) if(seenMessages[i]==message) return slotStarts[i];
        int oldest=0;
        // Strict comparison keeps the lowest index on ties, so the first three messages fill
        // entries 0, 1 and 2 while all start at zero.
        for(int i=1;i<3;i++) if(slotStarts[i]<slotStarts[oldest]) oldest=i;
        seenMessages[oldest]=message;
        slotStarts[oldest]=now;
        return now;
    }

    // Draws the chat opener button, its alert marker and up to three recent chat lines for 9 s.
    static void drawChatBubbles(Graphics graphics,GameWorld battle) {
        int cx=chatX(),cy=chatY(),radius=12-(isPointerNear(cx,cy,12)?1:0);
        drawSlotFrame(graphics,cx,cy,radius,0xFFFFFF,0xE2C994,false);
        int iconSize=radius*6/5;
        VectorIcons.drawIcon(graphics,13,cx-iconSize/2,cy-iconSize/2,iconSize,0x2F66C4,0xFFFFFF);
        if(ChatManager.getUnreadBadge()>0) GraphicsText.drawPointMarker(graphics,cx+radius-2,cy-radius+2);
        Vector messages=battle.messages; int count=messages==null?0:messages.size(); if(count==0) return;
        // Newest message is drawn lowest; at most the three newest entries are tried, and skipped
        // entries still count toward the three.
        long now=System.currentTimeMillis(); int shown=Math.min(3,count); int x=cx+12+6,lowerY=Game.screenHeight-4;
        Fonts font=Fonts.light;
        for(int i=0;i<shown;i++) {
            Object object=messages.elementAt(count-1-i);
            if(!(object instanceof GameMessage)) continue;
            // Lines hide 9 s after first shown; after 6 s the background alpha drops from 0x80 to
            // 0x40.
            long started=now-firstSeenTime(object,now); if(started>9000L) continue;
            GameMessage message=(GameMessage)object;
            // The label prefix is added only when the label is non-empty.
            String full=message.label!=null&&message.label.length()!=0?new StringBuffer(message.label).append(": ").append(message.body).toString():message.body;
            String text=PanelRenderer.ellipsize(font,full,202);
            int y=lowerY-(i+1)*13;
            ColorUtil.fillTranslucentRect(graphics,x,y,font.textWidth(text)+8,12,started<6000L?0x80101828:0x40101828);
            font.drawString(graphics,text,x+4,y,0);
        }
    }

    // Draws a pulsing colored ellipse under an actor.
    public static void drawPlayerMarker(Graphics graphics,Sprite3 actor) {
        if(actor==null||actor.type==10||actor.type==11||actor.type==12||actor.type==100) return;
        // Marker size is clamped to 20..48.
        short size=actor.size<20?(short)20:actor.size; if(size>48) size=48;
        // Two bits of Game.tick, with 3 treated as 1, so shrink is 0..2. Size 30, shrink 2 gives
        // major 20, minor 10.
        int shrink=(Game.tick>>1)&3; if(shrink==3) shrink=1;
        int major=size/2+3+shrink,minor=major/2;
        // Color priority: hostile, then dead or type 2, then aggro, then the default.
        int color=actor.isHostile()?0xE8312B:(actor.dead||actor.type==2?0x78C850:(actor.isAggro()?0xFFC824:0x5A94EA));
        graphics.setColor(0x26323C); graphics.drawArc(actor.x-major-1,actor.y-minor-1,major*2+2,minor*2+2,0,360);
        graphics.setColor(color); graphics.drawArc(actor.x-major,actor.y-minor,major*2,minor*2,0,360); graphics.drawArc(actor.x-major+1,actor.y-minor,major*2-2,minor*2,0,360);
    }

    // Draws the minimap card with the map title, actors, effects and the player.
    static void drawMinimap(Graphics graphics,GameWorld battle,Coord minimap) {
        Game.resetGraphics(graphics);
        if(minimap==null||battle.mode==2) return;
        int viewX=minimap.x,viewY=minimap.y,width=GameWorld.viewWidth,height=GameWorld.viewHeight;
        String title=GameWorld.mapTitle;
        if(title!=null&&title.length()>0) {
            title=PanelRenderer.ellipsize(Fonts.light,title,width+20);
            int panelWidth=Fonts.light.textWidth(title)+12;
            if(!UiDraw.drawPanel(graphics,8,Game.screenWidth-4-panelWidth,29,panelWidth,15))
                PanelRenderer.fillRoundRect(graphics,Game.screenWidth-4-panelWidth,29,panelWidth,15,3,0x2B1A10);
            GraphicsText.drawTextCentered(graphics,title,Game.screenWidth-4-panelWidth/2,29,15,5,0xF6E6C0,2);
        }
        UiDraw.drawBorderShadow(graphics,viewX-4,viewY-4,width+8,height+8);
        if(!UiDraw.drawPanel(graphics,22,viewX-4,viewY-4,width+8,height+8))
            PanelRenderer.fillRoundRect(graphics,viewX-3,viewY-3,width+6,height+6,3,0x7A3E18);
        // Clip is set in screen coordinates before the translate so world drawing stays inside the
        // card.
        graphics.setClip(viewX,viewY,width,height);
        graphics.translate(viewX-GameWorld.scrollX,viewY-GameWorld.scrollY);
        graphics.setColor(0x0E1A30);
        graphics.fillRect(GameWorld.scrollX,GameWorld.scrollY,width,height);
        if(TileMap.mapImage!=null) graphics.drawImage(TileMap.mapImage,0,0,0);
        try { battle.paintWorld(graphics); } catch(Throwable ignored) {}
        FishingEffects.drawMinimapMarkers(graphics);
        int actorCount=battle.actors.size();
        for(int i=0;i<actorCount;i++) {
            Sprite3 actor=(Sprite3)battle.actors.elementAt(i);
            if(actor==battle.player) continue;
            // World coordinates shifted by 4, so one minimap pixel is 16 world units.
            int mx=actor.x>>4,my=actor.y>>4;
            if(actor.type==2||actor.dead) { graphics.setColor(0xFFC824); graphics.fillRect(mx-1,my-1,3,3); }
            else if(actor.type==0) { graphics.setColor(0x48D058); graphics.fillRect(mx,my,2,2); }
            else if(actor.isHostile()&&actor.alertTime>0) { graphics.setColor(0xE8312B); graphics.fillRect(mx,my,1,1); }
        }
        graphics.setColor(0xF8FA4D);
        int effectCount=TileMap.labelList.size();
        for(int i=0;i<effectCount;i++) { SpeechBubble effect=(SpeechBubble)TileMap.labelList.elementAt(i); graphics.fillRect((effect.x>>4)-1,(effect.y>>4)-1,3,3); }
        // The player is drawn last so it stays on top of actors and effects.
        int px=battle.player.x>>4,py=battle.player.y>>4;
        graphics.setColor(0xFFFFFF); graphics.fillRect(px-2,py-2,5,5);
        graphics.setColor(0x2050FF); graphics.fillRect(px-1,py-1,3,3);
        Game.resetGraphics(graphics);
    }

    // Returns the y just below the minimap card.
    static int minimapHeight(GameWorld battle) { return 45+GameWorld.viewHeight+6; }

    // Largest integer scale, from 1 to 6, at which the map image fits the screen.
    static int mapScale(){Image map=TileMap.mapImage; if(map==null) return 1; int scale=Math.min((Game.screenWidth-60)/Math.max(1,map.getWidth()),(Game.screenHeight-70)/Math.max(1,map.getHeight())); return scale<1?1:(scale>6?6:scale);}

    // Caches a pixel-scaled copy of the map image for the full map view.
    static Image buildScaledMap(){Image map=TileMap.mapImage; if(map==null) return null; int scale=mapScale(); if(scaledMapImage!=null&&scaledMapLevel==TileMap.mapId&&scaledMapScale==scale&&scaledMapSource==map) return scaledMapImage; try{int w=map.getWidth(),h=map.getHeight(); int[] src=new int[w*h]; map.getRGB(src,0,w,0,0,w,h); int outW=w*scale,outH=h*scale; int[] dst=new int[outW*outH]; for(int y=0;y<outH;y++){int row=(y/scale)*w; for(int x=0;x<outW;x++) dst[y*outW+x]=src[row+x/scale]|0xff000000;} scaledMapImage=Image.createRGBImage(dst,outW,outH,false); scaledMapLevel=TileMap.mapId; scaledMapScale=scale; scaledMapSource=map; }catch(Throwable t){scaledMapImage=null;} return scaledMapImage;}

    // Returns {x, y, width, height, scale} of the full map view.
    static int[] mapRect(){Image map=TileMap.mapImage; int scale=mapScale(),w=(map==null?100:map.getWidth())*scale,h=(map==null?60:map.getHeight())*scale; return new int[]{(Game.screenWidth-w)/2,(Game.screenHeight-h)/2+8,w,h,scale};}

    // Draws the full map popup with its close button, actors, effects and the player.
    static void drawMapPopup(Graphics graphics,GameWorld battle) {
        Image map=buildScaledMap(); if(map==null){mapOpen=false;return;}
        int[] r=mapRect(); int x=r[0],y=r[1],w=r[2],h=r[3],s=r[4];
        PanelRenderer.drawAdaptiveWindowFrame(graphics,x-8,y-26,w+16,h+34);
        String title=MapInfo.describe(battle.mapId,GameWorld.mapTitle==null?"":GameWorld.mapTitle);
        Fonts.light.drawString(graphics,title,Game.centerX,y-22,2);
        int cx=x+w-4,cy=y-16;
        drawSlotFrame(graphics,cx,cy,8,0xFF6A4D,0x9E1520,false);
        graphics.setColor(0xFFFFFF); graphics.drawLine(cx-3,cy-3,cx+3,cy+3); graphics.drawLine(cx-3,cy+3,cx+3,cy-3);
        graphics.drawImage(map,x,y,0);
        graphics.setClip(x,y,w,h);
        int actorCount=battle.actors.size();
        for(int i=0;i<actorCount;i++){Sprite3 actor=(Sprite3)battle.actors.elementAt(i); if(actor==battle.player) continue;
            // World units are multiplied by the scale before the shift, e.g. x 320 at scale 4
            // gives 1280>>4 = 80 px.
            int mx=x+(actor.x*s>>4),my=y+(actor.y*s>>4);
            if(actor.type==2||actor.dead){graphics.setColor(0x26323C);graphics.fillRect(mx-3,my-3,7,7);graphics.setColor(0xFFC824);graphics.fillRect(mx-2,my-2,5,5);}
            else if(actor.type==0){graphics.setColor(0x48D058);graphics.fillRect(mx-1,my-1,3,3);}
            else if(actor.isHostile()&&actor.alertTime>0){graphics.setColor(0xE8312B);graphics.fillRect(mx-1,my-1,2,2);}}
        int effectCount=TileMap.labelList.size();
        for(int j=0;j<effectCount;j++){SpeechBubble effect=(SpeechBubble)TileMap.labelList.elementAt(j); int mx=x+(effect.x*s>>4),my=y+(effect.y*s>>4); graphics.setColor(0x26323C);graphics.fillRect(mx-3,my-3,7,7);graphics.setColor(0xF8FA4D);graphics.fillRect(mx-2,my-2,5,5);}
        int px=x+(battle.player.x*s>>4),py=y+(battle.player.y*s>>4);
        graphics.setColor(0xFFFFFF);graphics.fillArc(px-4,py-4,9,9,0,360);graphics.setColor(0x2050FF);graphics.fillArc(px-3,py-3,7,7,0,360);
        Game.resetGraphics(graphics);
    }

    /**
     * Inclusive on the circle edge.
     */
    static boolean isInCircle(int px,int py,int cx,int cy,int radius) {
        int dx=px-cx; int dy=py-cy; return dx*dx+dy*dy<=radius*radius;
    }

    // Whether a point lies inside the rectangle.
    static boolean isInRect(int px,int py,int x,int y,int w,int h) { return px>=x&&px<x+w&&py>=y&&py<y+h; }

    /** Returns HUD hit id, or -1 when the point belongs to the battlefield. */
    static int hitTestHud(GameWorld battle,int sx,int sy) {
        // While the popup is open only three ids come back: 40 inside the map image, 42 on its
        // title (the world map), 41 for the close circle (radius 11, wider than the drawn radius
        // 8) and for any tap outside, which closes the popup.
        if(mapOpen) {int[] r=mapRect(); if(isInCircle(sx,sy,r[0]+r[2]-4,r[1]-16,11))return 41; if(isInRect(sx,sy,r[0],r[1],r[2],r[3]))return 40; if(isInRect(sx,sy,r[0],r[1]-26,r[2]-16,20))return 42; return 41;}
        // The lock stops two callers from filling the shared buffer at once; registerHitRegions
        // uses its own buffer. Items are tested in the order fillHudLayout adds them and the first
        // hit wins, so earlier entries take overlaps. Rectangles grow by their inset on every
        // side.
        synchronized(hitTestBuffer){HudItemBuffer items=hitTestBuffer; fillHudLayout(battle,items); for(int i=0;i<items.count;i++){ if(items.hitRadius[i]>0?isInCircle(sx,sy,items.xs[i],items.ys[i],items.hitRadius[i]):isInRect(sx,sy,items.xs[i]-items.insets[i],items.ys[i]-items.insets[i],items.widths[i]+2*items.insets[i],items.heights[i]+2*items.insets[i])) return items.ids[i];}}
        return -1;
    }

    /** Returns {bagIndex,x,y,radius} when touching a skill slot or the attack button. */
    public static int[] hudTargetAt(GameWorld battle,int sx,int sy) {
        if(mapOpen) return null;
        int id=hitTestHud(battle,sx,sy);
        if(id>=20&&id<=23) return new int[]{slotBagIndexes[id-20],slotCenterX(id-20),slotCenterY(id-20),16};
        // The attack button is not reported while fishing state is 1.
        if(id==24&&AutoTarget.getFishingState()!=1) return new int[]{5,rightEdgeX(),bottomEdgeY(),27};
        return null;
    }

    /** Clears the hover tooltip state. */
    public static void resetSelection() { detailShown=false; lastHoverIndex=-1; }

    /** Handles a completed touch tap; returns true when the HUD owns the pointer. */
    static boolean handleTouch(GameWorld battle) {
        // With no tap pending, an open map popup still claims the pointer so touches do not reach
        // the battlefield.
        if(!Game.pointerReleased) return mapOpen;
        int id=hitTestHud(battle,Game.pointerX,Game.pointerY); if(id<0) { detailShown=false; return false; }
        // While a tooltip is showing, a tap on a skill slot or the attack button only dismisses it
        // and does not fire the skill.
        if(detailShown&&id>=20&&id<=24){detailShown=false; Game.pointerReleased=false; Game.pointerPressed=false; return true;}
        detailShown=false;
        Game.pointerReleased=false; Game.pointerPressed=false;
        actOnHudButton(battle,id,Game.pointerX,Game.pointerY);
        return true;
    }

    // Runs the action bound to a HUD hit id.
    static void actOnHudButton(GameWorld battle,int id,int tx,int ty) {
        switch(id) {
        case 0: MenuPanel.openDefault(); break;
        case 1: QuestScreen.open(); break;
        // When the scaled map cannot be built, the menu panel opens instead; case 11 has no such
        // fallback.
        case 2: mapOpen=buildScaledMap()!=null; if(!mapOpen) AutoTarget.openMenuPanel(); break;
        case 3: AutoTarget.triggerSecondaryAction(); break;
        case 10: AutoTarget.triggerPrimaryAction(); break;
        case 11: mapOpen=buildScaledMap()!=null; break;
        case 20: case 21: case 22: case 23: useSlotItem(battle,slotBagIndexes[id-20]); break;
        // While fishing state is 1, the attack button first tries a fishing step and attacks only
        // if that step returns false.
        case 24: if(AutoTarget.getFishingState()!=1||!AutoTarget.autoFishStep()) useSlotItem(battle,5); break;
        case 25: GameWorld.resetView(); break;
        case 26: case 27: { int slot=findPotionSlot(battle.player,id==26); if(slot>=0) battle.useSlot(slot); break; }
        case 28: AutoTarget.fishAction(); break;
        // a long press opens the auto battle panel, a short tap toggles
        case 29: if(hoverStartTime>0L&&System.currentTimeMillis()-hoverStartTime>=450L) AutoFightPanel.start(); else AutoBattle.toggle(); hoverStartTime=0L; break;
        case 30: ChatScreen.reopen(); break;
        case 31: AutoFightPanel.start(); break;
        case 32: PokeBallManager.throwBall(); break;
        case 33: openMapScreen(); break;
        // Tap offset divided by the scale gives a map image pixel, which is one 16-unit tile, e.g.
        // 83 px at scale 4 is tile 20. hitTestHud returns 40 only inside the image, so offsets are
        // never negative.
        case 40: { int[] r=mapRect(); int x=(tx-r[0])/r[4],y=(ty-r[1])/r[4]; mapOpen=false; walkToTile(battle,x,y); break; }
        case 41: mapOpen=false; break;
        case 42: mapOpen=false; WorldMapScene.show(); break;
        default: break;
        }
    }

    static void openMapScreen() { SceneRouter.returnToMain(); }

    // Uses the skill in a lineup slot, picking a target first when none is selected.
    static void useSlotItem(GameWorld battle,int lineupSlot) {
        // A successful assignment of an unused slot consumes the tap and no skill is used.
        if(PlayerState.quickSlots!=null&&SkillSlotMenu.tryAssign(battle.slotIds[lineupSlot],false)) return;
        if(battle.selected==null) AutoTarget.selectFarTarget(battle);
        Game.slotPressed[lineupSlot]=true;
    }

    /** Moves the player toward the map tile that was tapped in the full map view. */
    static void walkToTile(GameWorld battle,int tx,int ty) {
        if(tx<0||ty<0||tx>=TileMap.mapWidth||ty>=TileMap.mapHeight) return;
        // Aims at the tile center, e.g. tile 20 gives 328. Out-of-range or blocked tiles are
        // ignored.
        int wx=tx*16+8,wy=ty*16+8; if(TileMap.hasFlag(wx,wy,2)) return;
        // Scroll offsets are restored in the finally block even if moveTo throws.
        int savedSX=GameWorld.scrollX,savedSY=GameWorld.scrollY; GameWorld.scrollX=0; GameWorld.scrollY=0;
        // scroll offsets stay cleared while the move is set up
        try { AutoTarget.clearTargets(); battle.moveTo(wx,wy); AutoTarget.setMarker(wx,wy); }
        finally { GameWorld.scrollX=savedSX; GameWorld.scrollY=savedSY; }
    }

    /** Lists named rectangles of the HUD controls. */
    public static Object[][] buildHudLayout(GameWorld battle) {
        Vector rows=new Vector();
        rows.addElement(new Object[]{"the", new int[]{0,0,radialWidth(),radialHeight()}});
        rows.addElement(new Object[]{"muc_tieu", new int[]{(Game.screenWidth-140)/2,0,140,34}});
        int navX=slotX(0)-12-1;
        rows.addElement(new Object[]{"nut_tren", new int[]{navX,2,Game.screenWidth-navX,27}});
        rows.addElement(new Object[]{"menu", makeHitBox(slotX(3),slotY(3),19)});
        Coord minimap=battle==null?null:battle.minimapInfo();
        int mapWidth=GameWorld.viewWidth>0?GameWorld.viewWidth:132;
        int mapHeight=GameWorld.viewHeight>0?GameWorld.viewHeight:82;
        int mapX=minimap!=null?minimap.x:(Game.screenWidth-mapWidth-4);
        // Without a view size the minimap row uses 132×82.
        rows.addElement(new Object[]{"ban_do_nho", new int[]{mapX-2,29,mapWidth+4,45+mapHeight+14-29}});
        for(int i=0;i<4;i++) rows.addElement(new Object[]{"chieu"+i, makeHitBox(slotCenterX(i),slotCenterY(i),19)});
        rows.addElement(new Object[]{"danh", makeHitBox(rightEdgeX(),bottomEdgeY(),30)});
        rows.addElement(new Object[]{"doi_bo", makeHitBox(teamButtonX(),teamButtonY(),10)});
        rows.addElement(new Object[]{"thuoc_hp", makeHitBox(leftPanelX(),sideButtonY(true),13)});
        rows.addElement(new Object[]{"thuoc_pp", makeHitBox(leftPanelX(),sideButtonY(false),13)});
        rows.addElement(new Object[]{"ngu_canh", makeHitBox(throwButtonX(),throwButtonY(),17)});
        rows.addElement(new Object[]{"nhan_bong", throwLabelRect()});
        rows.addElement(new Object[]{"tu_dong", new int[]{autoButtonX(),autoButtonY(),46,18}});
        rows.addElement(new Object[]{"tu_dong_cai_dat", makeHitBox(autoSettingsX(),autoSettingsY(),10)});
        rows.addElement(new Object[]{"chat", makeHitBox(chatX(),chatY(),13)});
        rows.addElement(new Object[]{"dong_chat", new int[]{chatX()+12+6,Game.screenHeight-4-39,210,39}});
        rows.addElement(new Object[]{"ten_chieu", new int[]{Game.centerX-60,recentLabelY(),120,16}});
        Object[][] out=new Object[rows.size()][];
        for(int i=0;i<out.length;i++) out[i]=(Object[])rows.elementAt(i);
        return out;
    }

    // Returns {left, top, width, height, cx, cy, radius} for a circular control.
    static int[] makeHitBox(int cx,int cy,int radius) { return new int[]{cx-radius,cy-radius,radius*2,radius*2,cx,cy,radius}; }
}
