package DordeNor;

class AuxiliaryNode extends NodeBase {
}
