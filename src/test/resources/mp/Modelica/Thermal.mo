within Modelica;
package Thermal
  package FluidHeatFlow
    package Media
      record Medium
        parameter Real rho = 1;
      end Medium;
    end Media;
    package Interfaces
      connector FlowPort_a
        parameter Media.Medium medium;
        Real p;
        flow Real m_flow;
      end FlowPort_a;
    end Interfaces;
  end FluidHeatFlow;
  package HeatTransfer
    package Interfaces
      connector HeatPort_a
        Real T;
        flow Real Q_flow;
      end HeatPort_a;
    end Interfaces;
  end HeatTransfer;
end Thermal;
